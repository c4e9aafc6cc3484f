/** Stand-in for Minecraft's AvatarRenderer: renders players and mannequins, including first-person hands. */
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.entity.ClientAvatarEntity;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Avatar;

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
        state.eyeHeight = avatar.eyeHeight;
        state.deathTime = avatar.deathTime;
        state.pose = avatar.pose;
        state.mainArm = avatar.mainArm;
        state.boundingBoxHeight = avatar.bbHeight;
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
