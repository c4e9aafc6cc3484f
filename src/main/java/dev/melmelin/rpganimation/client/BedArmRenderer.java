/*
 * Draws only the local player's two arms in first person during a bed animation, in place of the
 * body and the vanilla hands. extract marks the local avatar's render states as hidden and, unless
 * the HUD is hidden, stores a snapshot of the scene, skin, sleeves, scale and light on the level
 * render state. localBody and vanillaHands cancel the normal drawing, and submit poses the baked
 * arm parts from that snapshot.
 */
package dev.melmelin.rpganimation.client;

import com.mojang.math.Axis;

import dev.melmelin.rpganimation.animation.BedGeometry;
import dev.melmelin.rpganimation.client.compat.AnimationCompatibility;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.context.ContextKey;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraft.world.entity.player.PlayerModelType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ExtractLevelRenderStateEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;

@EventBusSubscriber(modid = "rpg_animation", value = Dist.CLIENT)
public final class BedArmRenderer {
    /**
     * extract sets this on the local avatar's render states, and the BedAnimations modifier resets
     * it to null for each avatar.
     */
    public static final ContextKey<Boolean> HIDE_LOCAL_BODY = new ContextKey<>(Identifier.fromNamespaceAndPath("rpg_animation", "bed_arms_only"));
    /**
     * A per-frame snapshot on the level render state; null means no arms are drawn.
     */
    private static final ContextKey<Hands> HANDS = new ContextKey<>(Identifier.fromNamespaceAndPath("rpg_animation", "bed_hands"));
    private static PlayerModel wide;
    private static PlayerModel slim;

    private record Hands(BedGeometry.Scene pose, Identifier texture, boolean slim,
                         boolean rightSleeve, boolean leftSleeve, float scale, int light) {}

    private BedArmRenderer() {}

    /**
     * Until this runs both models are null, and extract and submit draw nothing.
     */
    public static void reload(EntityRenderersEvent.AddLayers event) {
        wide = new PlayerModel(event.getEntityModels().bakeLayer(ModelLayers.PLAYER), false);
        slim = new PlayerModel(event.getEntityModels().bakeLayer(ModelLayers.PLAYER_SLIM), true);
    }

    // In first person during a bed animation, hide the local body and draw only its arms.
    @SubscribeEvent
    public static void extract(ExtractLevelRenderStateEvent event) {
        var state = event.getRenderState();
        // Cleared first, so a frame that fails any check below draws no arms.
        state.setRenderData(HANDS, null);
        if (!AnimationCompatibility.localPresentationAllowed()) return;
        var mc = Minecraft.getInstance();
        var p = mc.player;
        if (p == null || mc.getCameraEntity() != p
                || !event.getOptionsRenderState().cameraType.isFirstPerson()
                || p.isInvisible() || p.isSpectator()) return;
        var pose = BedAnimations.localScene(event.getCamera().getCameraEntityPartialTicks(event.getDeltaTracker()));
        // Without a local scene the body is left visible.
        if (pose == null || wide == null || slim == null) return;
        for (var entity : state.entityRenderStates) {
            if (entity instanceof AvatarRenderState avatar && avatar.id == p.getId()) {
                // Hiding matches every extracted avatar by entity id, and the first-person player
                // state is marked as well.
                avatar.setRenderData(HIDE_LOCAL_BODY, true);
            }
        }
        if (state.playerRenderState.avatarRenderState != null) {
            state.playerRenderState.avatarRenderState.setRenderData(HIDE_LOCAL_BODY, true);
        }
        // With the HUD hidden the body stays hidden, but no arms are drawn.
        if (mc.gui.hud.isHidden()) return;
        var skin = p.getSkin();
        // Light is sampled now at the camera's partial tick, so submit reuses that value.
        state.setRenderData(HANDS, new Hands(
                pose, skin.body().texturePath(), skin.model() == PlayerModelType.SLIM,
                p.isModelPartShown(PlayerModelPart.RIGHT_SLEEVE),
                p.isModelPartShown(PlayerModelPart.LEFT_SLEEVE), p.getScale(),
                mc.getEntityRenderDispatcher().getRenderer(p).getPackedLightCoords(
                        p, event.getCamera().getCameraEntityPartialTicks(event.getDeltaTracker()))));
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void vanillaHands(RenderHandEvent event) {
        // Runs at highest priority and cancels vanilla hands whenever a local run applies and
        // local presentation is allowed.
        if (AnimationCompatibility.localPresentationAllowed()
                && BedAnimations.localUpright(0) > 0) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void localBody(RenderPlayerEvent.Pre<?> event) {
        // Boolean.TRUE.equals also covers the null left by the reset.
        if (Boolean.TRUE.equals(event.getRenderState().getRenderData(HIDE_LOCAL_BODY))) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void submit(SubmitCustomGeometryEvent event) {
        var hands = event.getLevelRenderState().getRenderData(HANDS);
        if (hands == null) return;
        var model = hands.slim ? slim : wide;
        if (model == null) return;
        // The models are shared, so they are reset on each call to keep earlier poses out of the
        // arms.
        model.rightArm.resetPose();
        model.leftArm.resetPose();
        model.rightArm.visible = model.leftArm.visible = true;
        // Arm rotations come from the scene in radians, and only xRot is set.
        model.rightArm.xRot = (float) hands.pose.arm();
        model.leftArm.xRot = (float) hands.pose.leftArm();
        model.rightSleeve.visible = hands.rightSleeve;
        model.leftSleeve.visible = hands.leftSleeve;

        var t = hands.pose.transform();
        var hip = hands.pose.hip();
        var camera = event.getLevelRenderState().cameraRenderState.pos;
        // Model units are multiplied by the player's scale, so larger players get larger arms.
        double pixelScale = BedGeometry.MODEL_SCALE * hands.scale;
        var pose = event.getPoseStack();
        pose.pushPose();
        try {
            // Place the arms relative to the hip, following the body's yaw and tilt.
            pose.translate(hip.x() - camera.x, hip.y() - camera.y, hip.z() - camera.z);
            pose.rotateDegrees(Axis.YP, (float) t.yaw());
            pose.rotateDegrees(Axis.XP, (float) Math.toDegrees(t.tilt()));
            // Shifts down by the scaled hip height.
            pose.translate(0, -BedGeometry.HIP * pixelScale, 0);
            // The negative x and y scales flip model space the way entity renderers do.
            pose.scale((float) -pixelScale, (float) -pixelScale, (float) pixelScale);
            pose.translate(0, -24.016 / 16.0, 0);
            var type = RenderTypes.entityTranslucent(hands.texture);
            var collector = event.getSubmitNodeCollector();
            collector.submitModelPart(model.rightArm, pose, type, hands.light, OverlayTexture.NO_OVERLAY, null);
            collector.submitModelPart(model.leftArm, pose, type, hands.light, OverlayTexture.NO_OVERLAY, null);
        } finally {
            // finally keeps the shared pose stack balanced if a submission throws.
            pose.popPose();
        }
    }
}
