/*
 * Hooks the start of HumanoidModel's attack-animation setup so that BasicAnimations can suppress
 * the vanilla swing for player avatars.
 */
package dev.melmelin.rpganimation.mixin;

import dev.melmelin.rpganimation.client.BasicAnimations;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(HumanoidModel.class)
abstract class BodySwingMixin {
	/**
	 * The vanilla third-person attack swing yields to an animated attack of the same avatar.
	 */
	@Inject(method = "setupAttackAnimation", at = @At("HEAD"), cancellable = true)
	private void rpgAnimation$bodySwing(HumanoidRenderState state, CallbackInfo ci) {
		// Only avatar render states are checked; for any other humanoid state, or when
		// replaceBodySwing returns false, the vanilla animation runs unchanged.
		if (state instanceof AvatarRenderState avatar && BasicAnimations.replaceBodySwing(avatar)) ci.cancel();
	}
}
