/** Stand-in for Minecraft's HumanoidRenderState: main arm and swing of a humanoid. */
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidRenderState extends LivingEntityRenderState {
    public HumanoidArm mainArm = HumanoidArm.RIGHT;
    public float swingAnimation;
    public LivingEntity.SwingDescription currentSwing;
}
