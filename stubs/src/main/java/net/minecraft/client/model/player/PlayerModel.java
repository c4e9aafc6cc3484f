/** Stand-in for Minecraft's PlayerModel: the humanoid model with sleeve layers. */
package net.minecraft.client.model.player;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

public class PlayerModel extends HumanoidModel<AvatarRenderState> {
    public final ModelPart rightSleeve;
    public final ModelPart leftSleeve;
    /** slim only narrows the arm boxes, which the stand-in does not model. */
    public PlayerModel(ModelPart root, boolean slim) {
        super(root);
        rightSleeve = rightArm.getChild("right_sleeve");
        leftSleeve = leftArm.getChild("left_sleeve");
    }

    @Override
    public void setupAnim(AvatarRenderState state) {
        super.setupAnim(state);
        rightSleeve.visible = state.showRightSleeve;
        leftSleeve.visible = state.showLeftSleeve;
    }
}
