/** Stand-in for Minecraft's FishingHookRenderState: the hook and the offset from it to the line's origin. */
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.phys.Vec3;

public class FishingHookRenderState extends EntityRenderState {
    public Vec3 lineOriginOffset = Vec3.ZERO;
}
