/*
 * After each GameRenderer.render call finishes, passes the main render target to
 * InventoryScreenPreview.capture, so the capture sees the frame as drawn.
 */
package dev.melmelin.rpganimation.mixin;

import com.mojang.blaze3d.pipeline.RenderTarget;

import dev.melmelin.rpganimation.client.InventoryScreenPreview;

import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(GameRenderer.class)
public abstract class InventoryCaptureMixin {
	/**
	 * Shadow of GameRenderer's private final field, giving this mixin read access to the main
	 * render target.
	 */
	@Shadow
	@Final
	private RenderTarget mainRenderTarget;

	@Inject(method = "render", at = @At("TAIL"))
	private void rpgAnimation$captureInventory(CallbackInfo ci) {
		InventoryScreenPreview.capture(this.mainRenderTarget);
	}
}
