/*
 * Poses a humanoid model from render data that the animation handlers attach to an avatar state.
 * applyLayers chooses among layered effects in priority order. The bed pose overrides everything,
 * and a true result from BasicAnimations stops the drop, pickup and context layers. apply drives
 * the wake-up get-up motion from ObserverAnimations.TIME, with the eye rub on the main arm and the
 * other arm planted for support. Both paths give up when AnimationCompatibility refuses the body.
 */
package dev.melmelin.rpganimation.client;

import dev.melmelin.rpganimation.animation.AnimationTempo;
import dev.melmelin.rpganimation.animation.BedGeometry;
import dev.melmelin.rpganimation.animation.EyeRubSequence;
import dev.melmelin.rpganimation.animation.GetUpSequence;
import dev.melmelin.rpganimation.client.compat.AnimationCompatibility;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.world.entity.HumanoidArm;

public final class ObserverPose {
	private ObserverPose() {
	}

	/**
	 * Takes Object parameters and does nothing unless they are a HumanoidModel and an
	 * AvatarRenderState.
	 */
	public static void applyLayers(Object candidate, Object state) {
		if (candidate instanceof HumanoidModel<?> model
				&& state instanceof AvatarRenderState avatar) {
			if (!AnimationCompatibility.bodyAllowed(avatar)) {
				return;
			}
			BedGeometry.Scene pose = avatar.getRenderData(BedAnimations.POSE);
			if (pose != null) {
				applyBed(model, pose);
				return;
			}
			ActivityAnimations.model(model, avatar);
			if (BasicAnimations.model(model, avatar)) {
				return;
			}
			DropAnimations.model(model, avatar);
			// The pickup layer runs only when no context frame is present.
			if (avatar.getRenderData(ContextAnimations.FRAME) == null) {
				PickupAnimations.model(model, avatar);
			}
			ContextAnimations.model(model, avatar);
		}
	}

	public static void apply(HumanoidModel<?> model, HumanoidRenderState state) {
		if (!(state instanceof AvatarRenderState avatar)
				|| !AnimationCompatibility.bodyAllowed(avatar)) {
			return;
		}
		BedGeometry.Scene bedPose = state.getRenderData(BedAnimations.POSE);
		if (bedPose != null) {
			applyBed(model, bedPose);
			return;
		}
		Double sample = state.getRenderData(ObserverAnimations.TIME);
		if (sample == null) {
			return;
		}
		// The get-up pose uses tempo-adjusted time, while the eye rub below reads the raw sample.
		double time = AnimationTempo.wake(sample);
		GetUpSequence.Frame pose = GetUpSequence.sample(time);
		float angle = (float) pose.pitch();
		ModelPart root = model.root();
		root.xRot = angle;
		root.zRot = (float) pose.roll();
		// Keeps the hips fixed while the body pitches: at angle 0, root.y is 12 - hipHeight and z
		// is 0; at π/2, root.y is 24 - hipHeight and z is -12.
		root.y = (float) (24 - pose.hipHeight() - 12 * Math.cos(angle));
		root.z = (float) (-12 * Math.sin(angle));
		ModelPart rightLeg = model.rightLeg;
		rightLeg.xRot = (float) GetUpSequence.leadingLeg(pose);
		model.leftLeg.xRot = (float) GetUpSequence.supportLeg(pose);
		model.leftLeg.yRot = 0;
		rightLeg.yRot = 0;
		rightLeg.zRot = 0;
		model.leftLeg.zRot = (float) GetUpSequence.supportLegRoll(pose);
		model.head.xRot = (float) pose.headPitch();
		model.head.yRot = 0;
		// The eye rub runs on the unscaled playback time
		EyeRubSequence.Frame rub = EyeRubSequence.sample(sample, false);
		float lift = (float) rub.lift();
		ModelPart rightArm = model.rightArm;
		model.leftArm.xRot = 0;
		rightArm.xRot = 0;
		model.leftArm.yRot = 0;
		rightArm.yRot = 0;
		model.leftArm.zRot = 0;
		rightArm.zRot = 0;
		// The main arm rubs the eyes and the other arm takes the supporting pose.
		boolean right = state.mainArm == HumanoidArm.RIGHT;
		ModelPart support = right ? model.leftArm : model.rightArm;
		float planted = (float) GetUpSequence.plantedArm(pose);
		support.y += (float) GetUpSequence.shoulderDrop(pose);
		support.xRot = planted;
		ModelPart hand = right ? model.rightArm : model.leftArm;
		// Blends by lift: at lift 0 the hand copies the planted arm's drop and pitch, and at lift
		// 1 it is raised to -2.65 radians plus the rub's vertical offset.
		hand.y += (float) (GetUpSequence.shoulderDrop(pose) * (1 - lift));
		hand.xRot = (float) (-2.65 * lift + 0.65 * rub.vertical()
				+ planted * (1 - lift));
		// The roll is mirrored for a left-handed player so that the rub moves toward the face on
		// either side.
		hand.zRot = (float) (right ? 1 : -1)
				* (float) (0.4 * lift + 0.65 * rub.horizontal());
	}

	/**
	 * Resets the root and every limb before applying the bed pose, so no earlier layer's rotations
	 * or offsets carry over.
	 */
	private static void applyBed(HumanoidModel<?> model, BedGeometry.Scene pose) {
		model.root().resetPose();
		model.body.resetPose();
		model.head.resetPose();
		model.rightArm.resetPose();
		model.leftArm.resetPose();
		model.rightLeg.resetPose();
		model.leftLeg.resetPose();
		ModelPart rightLeg = model.rightLeg;
		rightLeg.xRot = (float) pose.leadLeg();
		model.leftLeg.xRot = (float) pose.trailLeg();
		model.leftLeg.yRot = 0;
		rightLeg.yRot = 0;
		model.leftLeg.zRot = 0;
		rightLeg.zRot = 0;
		ModelPart rightArm = model.rightArm;
		rightArm.xRot = (float) pose.arm();
		model.leftArm.xRot = (float) pose.leftArm();
		model.leftArm.yRot = 0;
		rightArm.yRot = 0;
		model.leftArm.zRot = 0;
		rightArm.zRot = 0;
		ModelPart body = model.body;
		model.body.zRot = 0;
		body.yRot = 0;
		body.xRot = 0;
		model.head.xRot = (float) pose.head();
		ModelPart head = model.head;
		model.head.zRot = 0;
		head.yRot = 0;
	}
}
