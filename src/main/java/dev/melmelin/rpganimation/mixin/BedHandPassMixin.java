/*
 * Controls the first-person hand pass in GameRenderer for the bed, eye-rub, typing and intro
 * animations. While the local player is in a bed pose and presentation is allowed, the whole hand
 * render is skipped. Otherwise the call that submits hands is wrapped. The eye-rub or typing
 * renderer may draw the hands instead and end the pass. If neither does, the vanilla hands are
 * drawn lowered and tilted, then swimming support geometry is added.
 */
package dev.melmelin.rpganimation.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.melmelin.rpganimation.client.ActivityAnimations;
import dev.melmelin.rpganimation.client.BasicAnimations;
import dev.melmelin.rpganimation.client.BedAnimations;
import dev.melmelin.rpganimation.client.EyeRubRenderer;
import dev.melmelin.rpganimation.client.IntroController;
import dev.melmelin.rpganimation.client.compat.AnimationCompatibility;

import net.minecraft.client.renderer.FirstPersonHandsAndItemsRenderer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.FirstPersonHandsAndItemsRenderState;
import net.minecraft.client.renderer.state.level.PlayerRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = GameRenderer.class, priority = 2000)
abstract class BedHandPassMixin {
	@Inject(method = "renderItemInHand", at = @At("HEAD"), cancellable = true)
	private void rpgAnimation$bedHandsOnly(CallbackInfo ci) {
		// This handler receives no partial tick, so 0 is passed. Any positive upright amount means
		// the bed animation owns the view.
		if (BedAnimations.localUpright(0.0f) > 0.0
			&& AnimationCompatibility.localPresentationAllowed()) {
			ci.cancel();
		}
	}

	@WrapOperation(
		method = "renderItemInHand",
		at =
		@At(
			value = "INVOKE",
			target =
			"Lnet/minecraft/client/renderer/FirstPersonHandsAndItemsRenderer;submitHandsWithItems(FLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;Lnet/minecraft/client/renderer/state/level/PlayerRenderState;" +
				"Lnet/minecraft/client/renderer/state/level/FirstPersonHandsAndItemsRenderState;)V"
		)
	)
	private void rpgAnimation$wakeHandsOnly(
		FirstPersonHandsAndItemsRenderer renderer,
		float partial,
		PoseStack pose,
		SubmitNodeCollector collector,
		PlayerRenderState player,
		FirstPersonHandsAndItemsRenderState hands,
		Operation<Void> original
	) {
		// Each of these returns true when it drew the hands itself. The vanilla submission is then
		// skipped entirely.
		if (EyeRubRenderer.submit(partial, pose, collector, player))
			return;
		if (ActivityAnimations.submitTypingHands(partial, pose, collector, player))
			return;
		// The larger of the two amounts wins. For example, a lowering of 0.5 moves the hands down
		// 0.75 and tilts them 6 degrees about X, while 0 leaves the pose unchanged.
		double lowering =
			Math.max(IntroController.handLowering(partial), ActivityAnimations.typingHandoff(partial));
		// The push and pop sit in try/finally so the pose stack stays balanced even if the wrapped
		// call throws. Without it, later rendering would inherit the offset.
		pose.pushPose();
		try {
			pose.translate(0.0, -1.5 * lowering, 0.0);
			pose.rotateDegrees(Axis.XP, (float) (12.0 * lowering));
			original.call(renderer, partial, pose, collector, player, hands);
			// The swimming support is drawn inside the same lowered pose, so it moves together
			// with the hands.
			BasicAnimations.swimmingSupport(player, pose, collector);
		} finally {
			pose.popPose();
		}
	}
}
