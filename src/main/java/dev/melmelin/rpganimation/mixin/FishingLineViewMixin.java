/*
 * Moves the start of the local player's fishing line in first person so it follows the rod
 * wherever the hand animations put it. Render-state extraction tags each hook state with whether
 * the local player owns it. At the start of submit, the hand pose is built twice: once at rest,
 * and once with view sway, equip offset and whack swing. A near-plane point is then carried from
 * the rest pose into the animated pose. The world-space result replaces lineOriginOffset before
 * the rest of submit runs.
 */
package dev.melmelin.rpganimation.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.melmelin.rpganimation.client.ContextAnimations;
import dev.melmelin.rpganimation.client.compat.AnimationCompatibility;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.FishingHookRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.FishingHookRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.FirstPersonHandsAndItemsRenderState;
import net.minecraft.client.renderer.state.level.PlayerRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.util.context.ContextKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.ItemAbilities;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(FishingHookRenderer.class)
abstract class FishingLineViewMixin {
	/**
	 * Per-render-state flag that is true only for hooks whose player owner is the local client
	 * player.
	 */
	private static final ContextKey<Boolean> LOCAL_ROD = new ContextKey<>(Identifier.fromNamespaceAndPath("rpg_animation", "local_rod"));

	/**
	 * Runs at RETURN so vanilla has already filled the state. A hook with no player owner gets
	 * false.
	 */
	@Inject(method = "extractRenderState(Lnet/minecraft/world/entity/projectile/FishingHook;Lnet/minecraft/client/renderer/entity/state/FishingHookRenderState;F)V", at = @At("RETURN"))
	private void rpgAnimation$owner(FishingHook entity, FishingHookRenderState state, float partialTicks, CallbackInfo ci) {
		state.setRenderData(LOCAL_ROD, entity.getPlayerOwner() != null && entity.getPlayerOwner() == Minecraft.getInstance().player);
	}

	/**
	 * Injected at HEAD, so the remaining body of submit sees the replaced lineOriginOffset.
	 */
	@Inject(method = "submit(Lnet/minecraft/client/renderer/entity/state/FishingHookRenderState;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;Lnet/minecraft/client/renderer/state/level/CameraRenderState;)V", at = @At("HEAD"))
	private void rpgAnimation$rodAnchor(FishingHookRenderState state, PoseStack stack, SubmitNodeCollector collector, CameraRenderState camera, CallbackInfo ci) {
		Minecraft minecraft = Minecraft.getInstance();
		LocalPlayer player = minecraft.player;
		// Any failed check leaves the vanilla offset untouched. Boolean.TRUE.equals treats absent
		// render data as false, so an untagged state is skipped.
		if (player == null || player.fishing == null || !Boolean.TRUE.equals(state.getRenderData(LOCAL_ROD)) || !minecraft.options.getCameraType().isFirstPerson() || minecraft.getCameraEntity() != player || !ContextAnimations.fishingHands() || !AnimationCompatibility.localPresentationAllowed("fishing_hold")) {
			return;
		}

		PlayerRenderState playerState = minecraft.gameRenderer.gameRenderState().levelRenderState.playerRenderState;
		FirstPersonHandsAndItemsRenderState hands = playerState.firstPersonHandsAndItems;
		AvatarRenderState avatar = playerState.avatarRenderState;
		// While scoping, the hands are not posed like a rod hold, so the vanilla anchor is kept.
		if (hands == null || avatar == null || hands.isScoping) {
			return;
		}

		// If the main-hand item can cast, the rod is taken to be in the main hand; otherwise it is
		// the off hand. sign is +1 for a right arm and -1 for a left, which mirrors the x offsets.
		boolean main = player.getMainHandItem().canPerformAction(ItemAbilities.FISHING_ROD_CAST);
		InteractionHand hand = main ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
		HumanoidArm arm = main ? avatar.mainArm : avatar.mainArm.getOpposite();
		int sign = arm == HumanoidArm.RIGHT ? 1 : -1;
		float partialTicks = camera.cameraEntityPartialTicks;
		// Equip offset is the swap scale times one minus the interpolated hand height. With height
		// 1 the offset is 0; with height 0.5 and scale 1 it is 0.5.
		float equipOffset = main ? hands.mainHandSwapScale * (1.0f - Mth.lerp(partialTicks, hands.oldMainHandHeight, hands.mainHandHeight)) : hands.offHandSwapScale * (1.0f - Mth.lerp(partialTicks, hands.oldOffHandHeight, hands.offHandHeight));
		FishingHandTransforms transforms = (FishingHandTransforms) ((FishingHandRendererAccess) minecraft.gameRenderer).rpgAnimation$hands();

		// The resting pose has zero equip offset, no sway and no swing. It is the reference frame
		// that the near-plane point is defined in.
		PoseStack resting = new PoseStack();
		transforms.rpgAnimation$equip(resting, arm, 0.0f);
		PoseStack animated = new PoseStack();
		// Sway is one tenth of the gap between view and bobbed rotation, in degrees. For example,
		// a 20 degree gap adds 2 degrees.
		animated.rotateDegrees(Axis.XP, (hands.viewXRot - hands.xBob) * 0.1f);
		animated.rotateDegrees(Axis.YP, (hands.viewYRot - hands.yBob) * 0.1f);
		transforms.rpgAnimation$equip(animated, arm, equipOffset);
		LivingEntity.SwingDescription swing = avatar.currentSwing;
		// Only a WHACK swing of the rod's own hand adds the swing transform; other swing types
		// leave the animated pose unswung.
		if (swing != null && swing.hand() == hand) {
			switch (swing.animation().type()) {
				case WHACK -> transforms.rpgAnimation$swing(avatar.swingAnimation, animated, sign, arm);
				default -> {
				}
			}
		}

		float fov = minecraft.options.fov().get();
		// Takes a near-plane point at x = sign*0.525 and y = -0.1, then scales it by 960/fov. At
		// fov 70 the factor is about 13.71; at fov 90 it is about 10.67.
		Vec3 localEnd = minecraft.getEntityRenderDispatcher().camera.getNearPlane(fov).getPointOnPlane(sign * 0.525f, -0.1f).scale(960.0d / fov);
		Vector3f end = new Vector3f((float) localEnd.x, (float) localEnd.y, (float) localEnd.z);
		// The point is rotated by the view rotation, undone from the resting pose, redone under
		// the animated pose, then rotated back. Only the difference between the two poses moves
		// it. The copy and the invert-into-destination keep the resting pose and view matrix
		// unchanged.
		camera.viewRotationMatrix.transformDirection(end);
		new Matrix4f(resting.last().pose()).invert().transformPosition(end);
		animated.last().pose().transformPosition(end);
		camera.viewRotationMatrix.invert(new Matrix4f()).transformDirection(end);

		// The start is the eye position plus the offset. lineOriginOffset is that start measured
		// from the hook position raised by 0.25 blocks.
		Vec3 start = player.getEyePosition(partialTicks).add(end.x, end.y, end.z);
		state.lineOriginOffset = start.subtract(player.fishing.getPosition(partialTicks).add(0.0d, 0.25d, 0.0d));
	}
}
