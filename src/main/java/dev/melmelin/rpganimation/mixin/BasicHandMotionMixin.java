/*
 * Suppresses vanilla first-person hand motion whenever BasicAnimations says it is taking over. The
 * arm swing and the eating transform are skipped before they run, and the bare arm is rendered
 * with a zero attack value.
 */
package dev.melmelin.rpganimation.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.melmelin.rpganimation.client.BasicAnimations;

import net.minecraft.client.renderer.FirstPersonHandsAndItemsRenderer;
import net.minecraft.world.entity.HumanoidArm;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(FirstPersonHandsAndItemsRenderer.class)
abstract class BasicHandMotionMixin {
	/**
	 * ordinal 1 picks the second float parameter of renderPlayerArm. Forcing it to 0 removes the
	 * attack swing from the empty hand while the replacement is active.
	 */
	@ModifyVariable(method = "renderPlayerArm", at = @At("HEAD"), argsOnly = true, ordinal = 1)
	private float rpgAnimation$emptyHandSwing(float attack) {
		return BasicAnimations.replaceSwing() ? 0.0f : attack;
	}

	/**
	 * Cancelling at HEAD skips the whole swing transform, so the pose stack reaches the item
	 * render without any swing offset.
	 */
	@Inject(method = "swingArm", at = @At("HEAD"), cancellable = true)
	private void rpgAnimation$swing(float animation, PoseStack pose, int invert, HumanoidArm arm, CallbackInfo ci) {
		if (BasicAnimations.replaceSwing()) ci.cancel();
	}

	/**
	 * Same idea for food and drink: the vanilla eating transform is dropped entirely while
	 * BasicAnimations replaces it.
	 */
	@Inject(method = "applyEatTransform", at = @At("HEAD"), cancellable = true)
	private void rpgAnimation$eat(
		PoseStack pose,
		float partial,
		HumanoidArm arm,
		float remaining,
		int duration,
		CallbackInfo ci
	) {
		if (BasicAnimations.replaceEating()) ci.cancel();
	}
}
