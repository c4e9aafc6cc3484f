/*
 * Applies the mod's first-person arm poses during each arm-with-item submission. Right after the
 * renderer pushes its pose, the hand-pass state is reset and the arm's pose stack goes through the
 * animation layers in order. If ContextAnimations.nativeRodHand matches the hand, nothing is
 * applied. If BasicAnimations poses the hand, that claims it outright. Otherwise the drop, pickup
 * and context transforms are stacked in turn. The hand-pass state is reset again when the method
 * returns, so each arm starts and ends with fresh state.
 */
package dev.melmelin.rpganimation.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.melmelin.rpganimation.client.BasicAnimations;
import dev.melmelin.rpganimation.client.ContextAnimations;
import dev.melmelin.rpganimation.client.DropAnimations;
import dev.melmelin.rpganimation.client.PickupAnimations;
import dev.melmelin.rpganimation.client.compat.AnimationCompatibility;

import net.minecraft.client.renderer.FirstPersonHandsAndItemsRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.FirstPersonHandsAndItemsRenderState;
import net.minecraft.client.renderer.state.level.PlayerRenderState;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(FirstPersonHandsAndItemsRenderer.class)
abstract class DropHandMixin {
	/**
	 * Injecting just after pushPose places every transform inside the renderer's own push/pop, so
	 * vanilla's pop undoes them once the arm is drawn.
	 */
	@Inject(
		method = "submitArmWithItem",
		at =
		@At(
			value = "INVOKE",
			target = "Lcom/mojang/blaze3d/vertex/PoseStack;pushPose()V",
			shift = At.Shift.AFTER
		)
	)
	private void rpgAnimation$drop(
		PlayerRenderState player,
		FirstPersonHandsAndItemsRenderState state,
		float partial,
		float pitch,
		InteractionHand hand,
		float attack,
		ItemStack item,
		float height,
		PoseStack pose,
		SubmitNodeCollector collector,
		int light,
		CallbackInfo callback
	) {
		// The reset comes before every early return, so state from the previous arm never leaks
		// into this one.
		BasicAnimations.resetHandPass();
		if (!AnimationCompatibility.localPresentationAllowed())
			return;
		if (ContextAnimations.nativeRodHand(hand))
			return;
		if (BasicAnimations.firstPerson(player.avatarRenderState, hand, pose))
			return;
		DropAnimations.firstPerson(player.avatarRenderState, hand, pose);
		// Pickup is applied only when there is no ContextAnimations frame in the render data, and
		// also when the avatar state is null. This keeps the two animations from stacking.
		if (
			player.avatarRenderState == null
				|| player.avatarRenderState.getRenderData(ContextAnimations.FRAME) == null
		)
			PickupAnimations.firstPerson(player.avatarRenderState, hand, pose);
		// The context transform also receives the equip height. It is applied last, on top of any
		// drop or pickup transform.
		ContextAnimations.firstPerson(player.avatarRenderState, hand, pose, height);
	}

	@Inject(method = "submitArmWithItem", at = @At("RETURN"))
	private void rpgAnimation$endHandPass(
		PlayerRenderState player,
		FirstPersonHandsAndItemsRenderState state,
		float partial,
		float pitch,
		InteractionHand hand,
		float attack,
		ItemStack item,
		float height,
		PoseStack pose,
		SubmitNodeCollector collector,
		int light,
		CallbackInfo callback
	) {
		BasicAnimations.resetHandPass();
	}
}
