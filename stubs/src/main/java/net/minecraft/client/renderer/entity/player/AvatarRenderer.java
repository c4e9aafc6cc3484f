/** Stand-in for Minecraft's AvatarRenderer: renders players and mannequins, including first-person hands. */
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import net.minecraft.client.entity.ClientAvatarEntity;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.Pose;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.common.NeoForge;

public class AvatarRenderer<T extends Avatar & ClientAvatarEntity> extends EntityRenderer<T, AvatarRenderState> {
    private final PlayerModel model;

    public AvatarRenderer(PlayerModel model) {
        this.model = model;
    }

    @Override
    public void extractRenderState(T avatar, AvatarRenderState state, float partialTick) {
        super.extractRenderState(avatar, state, partialTick);
        state.id = avatar.getId();
        state.skin = avatar.getSkin();
        state.bodyRot = avatar.yBodyRot;
        state.scale = avatar.scale;
        state.eyeHeight = avatar.getEyeHeight();
        state.deathTime = avatar.deathTime;
        state.pose = avatar.pose;
        state.swingAnimation = avatar.getAttackAnim(partialTick);
        state.currentSwing = avatar.getCurrentSwing();
        state.mainArm = avatar.mainArm;
        state.boundingBoxHeight = avatar.bbHeight;
        // A player's name tag shows above everyone but the entity the camera follows.
        state.nameTag = avatar instanceof net.minecraft.world.entity.player.Player player
            && avatar != net.minecraft.client.Minecraft.getInstance().getCameraEntity() ? player.getDisplayName() : null;
    }

    public PlayerModel getModel() {
        return model;
    }

    /** Draws the avatar: placed and turned by setupRotations, posed by the model, between NeoForge's two events. */
    @Override
    public void submit(AvatarRenderState state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        if (NeoForge.EVENT_BUS.post(new RenderPlayerEvent.Pre<>(state, pose, collector)).isCanceled()) return;
        pose.pushPose();
        pose.scale(state.scale, state.scale, state.scale);
        setupRotations(state, pose, state.bodyRot, state.scale);
        pose.scale(-1.0F, -1.0F, 1.0F);
        pose.translate(0.0F, -1.501F, 0.0F);
        model.setupAnim(state);
        // Only the model is submitted: the name tag extracted above, armour, held items and cape
        // are not drawn here, as they are by Minecraft's renderer.
        collector.submitModelPart(model.root(), pose, RenderTypes.entityTranslucent(state.skin.body().texturePath()),
            state.lightCoords, OverlayTexture.NO_OVERLAY, null);
        pose.popPose();
        NeoForge.EVENT_BUS.post(new RenderPlayerEvent.Post<>(state, pose, collector));
    }

    /** Turns the model to the body's facing; a sleeper lies along the bed instead. */
    protected void setupRotations(AvatarRenderState state, PoseStack pose, float bodyRot, float scale) {
        // Only sleeping and facing are handled here; Minecraft's version also tips a dying body
        // over and turns a sleeper to the bed's direction.
        if (state.hasPose(Pose.SLEEPING)) pose.mulPose(Axis.ZP.rotationDegrees(90.0F));
        else pose.mulPose(Axis.YP.rotationDegrees(180.0F - bodyRot));
    }

    public void renderRightHand(PoseStack pose, SubmitNodeCollector collector, int light, Identifier skin, boolean sleeve) {
        renderHand(pose, collector, light, skin, model.rightArm, model.rightSleeve, sleeve);
    }

    public void renderLeftHand(PoseStack pose, SubmitNodeCollector collector, int light, Identifier skin, boolean sleeve) {
        renderHand(pose, collector, light, skin, model.leftArm, model.leftSleeve, sleeve);
    }

    private void renderHand(PoseStack pose, SubmitNodeCollector collector, int light, Identifier skin, ModelPart arm,
        ModelPart sleeve, boolean showSleeve) {
        arm.resetPose();
        arm.visible = true;
        sleeve.visible = showSleeve;
        collector.submitModelPart(arm, pose, RenderTypes.entityTranslucent(skin), light, OverlayTexture.NO_OVERLAY, null);
    }
}
