package dev.melmelin.rpganimation.mixin;

import dev.melmelin.rpganimation.client.ObserverPose;

import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Poses the player model after the vanilla pose: the bed and get-up pose first, then every other
 * animation layer.
 */
@Mixin(PlayerModel.class)
abstract class ObserverPoseMixin {
	@Inject(method = "setupAnim(Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;)V", at = @At("TAIL"))
	private void rpgAnimation$pose(AvatarRenderState state, CallbackInfo ci) {
		PlayerModel model = (PlayerModel)(Object)this;
		ObserverPose.apply(model, state);
		ObserverPose.applyLayers(model, state);
	}
}
