/*
 * Draws the local player's main arm as an eye-rub gesture during the wake-up intro. It draws only
 * while the intro is active, reduced motion is off and `IntroController.handLowering` has reached
 * 1. `submit` returns true whenever those checks pass, even when no arm is drawn because the lift
 * is zero or the player is invisible. Otherwise it returns false.
 */
package dev.melmelin.rpganimation.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.melmelin.rpganimation.animation.EyeRubSequence;
import dev.melmelin.rpganimation.client.compat.AnimationCompatibility;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.state.level.PlayerRenderState;
import net.minecraft.world.entity.HumanoidArm;

public final class EyeRubRenderer {
    private EyeRubRenderer() {}

    public static boolean submit(float partialTick, PoseStack pose, SubmitNodeCollector collector, PlayerRenderState state) {
        if (!AnimationCompatibility.localPresentationAllowed("wake_up") || !IntroController.active()) return false;
        if (ClientConfig.REDUCED_MOTION.get() || IntroController.handLowering(partialTick) < 1) return false;
        var avatar = state.avatarRenderState;
        if (avatar == null) return false;
        EyeRubSequence.Frame motion = IntroController.eyeRubFrame(partialTick);
        // A lift of zero means the arm sits fully out of view, so nothing is drawn, but the frame
        // still counts as handled.
        if (motion.lift() > 0 && !avatar.isInvisible) {
            var renderer = Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(avatar);
            arm(pose, collector, avatar, renderer, avatar.mainArm, motion);
        }
        return true;
    }

    private static void arm(
            PoseStack pose,
            SubmitNodeCollector collector,
            AvatarRenderState avatar,
            AvatarRenderer<?> renderer,
            HumanoidArm arm,
            EyeRubSequence.Frame motion
    ) {
        // The sign mirrors every horizontal offset and the Z rotation, so the left arm follows the
        // same path reflected across the view.
        float side = arm == HumanoidArm.RIGHT ? 1.0F : -1.0F;
        // The push is paired with a pop in the finally block, so these transforms never leak into
        // later rendering, even if a hand render throws.
        pose.pushPose();
        try {
            // The arm rises with lift and sways with the sequence offsets. For example, lift 1
            // with vertical 0 puts y at -1.55 + 0.98 = -0.57. For a right arm, horizontal 0.2
            // moves x from 0.14 to 0.01.
            pose.translate(
                    side * (0.14 - 0.65 * motion.horizontal()),
                    -1.55 + 0.98 * motion.lift() + 0.65 * motion.vertical(),
                    -0.32
            );
            pose.rotateDegrees(Axis.ZP, side * 8);
            pose.rotateDegrees(Axis.XP, -4);
            pose.translate(side * 0.3125, -0.125, 0);

            var texture = avatar.skin.body().texturePath();
            if (arm == HumanoidArm.RIGHT) renderer.renderRightHand(pose, collector, avatar.lightCoords, texture, avatar.showRightSleeve);
            else renderer.renderLeftHand(pose, collector, avatar.lightCoords, texture, avatar.showLeftSleeve);
        }
        finally { pose.popPose(); }
    }
}
