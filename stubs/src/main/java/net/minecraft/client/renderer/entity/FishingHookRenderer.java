/** Stand-in for Minecraft's FishingHookRenderer: draws the hook's line back to its owner. */
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.FishingHookRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.phys.Vec3;

public class FishingHookRenderer extends EntityRenderer<FishingHook, FishingHookRenderState> {
    /** The line starts 0.25 above the hook. */
    private static final float LINE_Y = 0.25f;

    @Override
    public void extractRenderState(FishingHook hook, FishingHookRenderState state, float partialTick) {
        super.extractRenderState(hook, state, partialTick);
        Player owner = hook.getPlayerOwner();
        // Without an owner there is no line: the origin offset stays at the hook.
        state.lineOriginOffset = owner == null ? Vec3.ZERO
            : owner.getEyePosition(partialTick).subtract(hook.getPosition(partialTick).add(0, LINE_Y, 0));
    }

    @Override
    public void submit(FishingHookRenderState state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        Vec3 offset = state.lineOriginOffset;
        pose.pushPose();
        pose.translate(0, LINE_Y, 0);
        // Submits one straight black segment, where Minecraft's renderer also draws the hook
        // itself and bends the line through many segments from the rod hand.
        collector.submitCustomGeometry(pose, RenderTypes.lines(), (last, buffer) -> {
            buffer.addVertex(last, 0, 0, 0).setColor(0xFF000000);
            buffer.addVertex(last, (float) offset.x, (float) offset.y, (float) offset.z).setColor(0xFF000000);
        });
        pose.popPose();
    }
}
