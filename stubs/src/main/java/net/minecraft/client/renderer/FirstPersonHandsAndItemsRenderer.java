/** Stand-in for Minecraft's FirstPersonHandsAndItemsRenderer: places and submits the first-person arms and held items. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.state.level.FirstPersonHandsAndItemsRenderState;
import net.minecraft.client.renderer.state.level.PlayerRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.common.NeoForge;

public class FirstPersonHandsAndItemsRenderer {
    /** Ticks one bite-to-swallow eating cycle lasts. */
    private static final int EAT_DURATION = 32;
    private final Minecraft minecraft;

    public float mainHandHeight = 1.0F;
    public float oMainHandHeight = 1.0F;

    public FirstPersonHandsAndItemsRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Moves the main hand toward its height: low right after an attack, back up as the attack recovers. */
    public void tick() {
        // The item-swap check is left out, so changing the held item never lowers the hand here,
        // and the off-hand height is not ticked.
        oMainHandHeight = mainHandHeight;
        float strength = minecraft.player.getAttackStrengthScale(1.0F);
        mainHandHeight += Math.clamp(strength * strength * strength - mainHandHeight, -0.4F, 0.4F);
    }

    public void submitHandsWithItems(float partialTick, PoseStack pose, SubmitNodeCollector collector, PlayerRenderState player,
        FirstPersonHandsAndItemsRenderState hands) {
        LocalPlayer local = minecraft.player;
        AvatarRenderState avatar = player.avatarRenderState;
        if (local == null || avatar == null || hands.isScoping) return;
        for (InteractionHand hand : InteractionHand.values()) {
            boolean main = hand == InteractionHand.MAIN_HAND;
            LivingEntity.SwingDescription swing = avatar.currentSwing;
            float attack = swing != null && swing.hand() == hand ? avatar.swingAnimation : 0.0f;
            // The equip offset: 0 with the hand fully raised, up to the swap scale while it is lowered.
            float height = main ? hands.mainHandSwapScale * (1.0f - Mth.lerp(partialTick, hands.oldMainHandHeight, hands.mainHandHeight))
                : hands.offHandSwapScale * (1.0f - Mth.lerp(partialTick, hands.oldOffHandHeight, hands.offHandHeight));
            // NeoForge's hook: a cancelled RenderHandEvent hides this hand.
            if (!NeoForge.EVENT_BUS.post(new RenderHandEvent(hand, pose, collector, avatar.lightCoords, height, player)).isCanceled())
                submitArmWithItem(player, hands, partialTick, hands.viewXRot, hand, attack, local.getItemInHand(hand), height, pose,
                    collector, avatar.lightCoords);
        }
    }

    private void submitArmWithItem(PlayerRenderState player, FirstPersonHandsAndItemsRenderState state, float partialTick,
        float pitch, InteractionHand hand, float attack, ItemStack item, float height, PoseStack pose,
        SubmitNodeCollector collector, int light) {
        AvatarRenderState avatar = player.avatarRenderState;
        HumanoidArm arm = hand == InteractionHand.MAIN_HAND ? avatar.mainArm : avatar.mainArm.getOpposite();
        pose.pushPose();
        if (item.isEmpty()) {
            // Only the main hand shows a bare arm.
            if (hand == InteractionHand.MAIN_HAND && !avatar.isInvisible)
                renderPlayerArm(pose, collector, light, height, attack, arm, avatar);
        } else {
            LocalPlayer local = minecraft.player;
            // Only EAT is matched, though Minecraft gives DRINK the same transform, and the
            // duration is a fixed 32 ticks where Minecraft reads the item's own use duration.
            if (local.isUsingItem() && local.getUsedItemHand() == hand && item.getUseAnimation() == ItemUseAnimation.EAT)
                applyEatTransform(pose, partialTick, arm, EAT_DURATION - local.getTicksUsingItem(partialTick), EAT_DURATION);
            applyItemArmTransform(pose, arm, height);
            swingArm(attack, pose, arm == HumanoidArm.RIGHT ? 1 : -1, arm);
            // Drawing the item model itself is left out of the stand-in.
        }
        pose.popPose();
    }

    private void renderPlayerArm(PoseStack pose, SubmitNodeCollector collector, int light, float height, float attack,
        HumanoidArm arm, AvatarRenderState avatar) {
        float side = arm == HumanoidArm.RIGHT ? 1.0f : -1.0f;
        float swing = (float) Math.sin(Math.sqrt(attack) * Math.PI);
        // This placement is simplified; Minecraft's bare-arm pose adds further offsets and
        // rotations before the arm is drawn.
        pose.translate(side * 0.64f, -0.6f - 0.6f * height, -0.72f - 0.4f * swing);
        pose.rotateDegrees(Axis.YP, side * (45.0f - 20.0f * swing));
        pose.rotateDegrees(Axis.XP, -30.0f * swing);
        AvatarRenderer<?> renderer = minecraft.getEntityRenderDispatcher().getRenderer(avatar);
        if (arm == HumanoidArm.RIGHT)
            renderer.renderRightHand(pose, collector, light, avatar.skin.body().texturePath(), avatar.showRightSleeve);
        else
            renderer.renderLeftHand(pose, collector, light, avatar.skin.body().texturePath(), avatar.showLeftSleeve);
    }

    /** Raises the food toward the mouth and bobs it while bites are taken. */
    private void applyEatTransform(PoseStack pose, float partialTick, HumanoidArm arm, float remaining, int duration) {
        float side = arm == HumanoidArm.RIGHT ? 1.0f : -1.0f;
        float lift = Math.min(1.0f, (duration - remaining) / 4.0f);
        float bob = lift >= 1.0f ? Math.abs((float) Math.cos(remaining / 4.0f * Math.PI)) * 0.1f : 0.0f;
        pose.translate(-side * 0.3f * lift, 0.25f * lift + bob, 0.0f);
        pose.rotateDegrees(Axis.YP, -side * 40.0f * lift);
    }

    private void swingArm(float animation, PoseStack pose, int invert, HumanoidArm arm) {
        float swing = (float) Math.sin(animation * Math.PI);
        pose.rotateDegrees(Axis.YP, invert * 20.0f * swing);
        pose.rotateDegrees(Axis.ZP, invert * -20.0f * swing);
        pose.rotateDegrees(Axis.XP, -80.0f * swing);
    }

    /** Moves to the hand's resting place, lowered by the equip offset. */
    private void applyItemArmTransform(PoseStack pose, HumanoidArm arm, float height) {
        pose.translate((arm == HumanoidArm.RIGHT ? 1 : -1) * 0.56f, -0.52f - 0.6f * height, -0.72f);
    }
}
