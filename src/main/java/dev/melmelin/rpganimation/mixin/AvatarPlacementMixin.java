package dev.melmelin.rpganimation.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.melmelin.rpganimation.client.BasicAnimations;
import dev.melmelin.rpganimation.client.BedAnimations;
import dev.melmelin.rpganimation.client.ContextAnimations;

import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Places the model in the already scaled stack, before the vanilla turn: a bed transform replaces
 * the vanilla placement, otherwise the mount and seat offsets move the model in world axes.
 */
@Mixin(AvatarRenderer.class)
abstract class AvatarPlacementMixin {
	@Inject(method = "setupRotations", at = @At("HEAD"), cancellable = true)
	private void rpgAnimation$place(AvatarRenderState state, PoseStack pose, float bodyRot, float scale, CallbackInfo ci) {
		if (BedAnimations.transform(state, pose, scale)) {
			ci.cancel();
			return;
		}
		BasicAnimations.mountTransform(state, pose, scale);
		ContextAnimations.seatTransform(state, pose, scale);
	}
}
