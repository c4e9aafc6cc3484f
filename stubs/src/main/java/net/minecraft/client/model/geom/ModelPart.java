/** Stand-in for Minecraft's ModelPart: one posed node of an entity model, with named children. */
package net.minecraft.client.model.geom;

import java.util.Map;
import java.util.NoSuchElementException;

public final class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    public boolean visible = true;
    private final Map<String, ModelPart> children;
    private float[] initialPose = new float[6];

    public ModelPart(Map<String, ModelPart> children) {
        this.children = children;
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }

    /** Places the part and remembers that placement as the pose resetPose returns to. */
    public void setInitialPose(float x, float y, float z, float xRot, float yRot, float zRot) {
        initialPose = new float[] {x, y, z, xRot, yRot, zRot};
        resetPose();
    }

    public void resetPose() {
        x = initialPose[0];
        y = initialPose[1];
        z = initialPose[2];
        xRot = initialPose[3];
        yRot = initialPose[4];
        zRot = initialPose[5];
    }
}
