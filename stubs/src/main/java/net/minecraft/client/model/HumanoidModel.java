/** Stand-in for Minecraft's HumanoidModel: the head, body, arm and leg parts of a humanoid. */
package net.minecraft.client.model;

import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.world.entity.HumanoidArm;

public class HumanoidModel<T extends HumanoidRenderState> {
    private final ModelPart root;
    public final ModelPart head;
    public final ModelPart body;
    public final ModelPart rightArm;
    public final ModelPart leftArm;
    public final ModelPart rightLeg;
    public final ModelPart leftLeg;

    public HumanoidModel(ModelPart root) {
        this.root = root;
        head = root.getChild("head");
        body = root.getChild("body");
        rightArm = root.getChild("right_arm");
        leftArm = root.getChild("left_arm");
        rightLeg = root.getChild("right_leg");
        leftLeg = root.getChild("left_leg");
    }

    public ModelPart root() {
        return root;
    }

    /** The vanilla pose for a frame: every part back at rest, then the attack swing. */
    public void setupAnim(T state) {
        for (ModelPart part : List.of(root, head, body, rightArm, leftArm, rightLeg, leftLeg)) part.resetPose();
        setupAttackAnimation(state);
    }

    /** The third-person attack swing: the body turns and the main arm comes down. */
    protected void setupAttackAnimation(T state) {
        float attack = state.swingAnimation;
        if (attack <= 0.0F) return;
        body.yRot = (float) Math.sin(Math.sqrt(attack) * Math.PI * 2.0) * 0.2F;
        (state.mainArm == HumanoidArm.RIGHT ? rightArm : leftArm).xRot -= (float) Math.sin(attack * Math.PI) * 1.2F;
    }
}
