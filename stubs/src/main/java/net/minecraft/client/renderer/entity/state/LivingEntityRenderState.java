/** Stand-in for Minecraft's LivingEntityRenderState: pose, scale and limb motion of a living entity. */
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.Pose;

public class LivingEntityRenderState extends EntityRenderState {
    public float bodyRot;
    public float deathTime;
    public float scale = 1.0f;
    public float eyeHeight;
    public float walkAnimationPos;
    public float walkAnimationSpeed;
    public Pose pose = Pose.STANDING;

    public boolean hasPose(Pose pose) {
        return this.pose == pose;
    }
}
