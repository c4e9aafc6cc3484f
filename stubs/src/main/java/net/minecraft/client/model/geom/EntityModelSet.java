/** Stand-in for Minecraft's EntityModelSet: bakes model layers into part trees (here, the humanoid skeleton). */
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;

public class EntityModelSet {
    /** Every layer bakes to the humanoid part tree: head, body, arms with sleeves, legs. */
    public ModelPart bakeLayer(ModelLayerLocation layer) {
        Map<String, ModelPart> parts = new HashMap<>();
        parts.put("head", part(0, 0, Map.of()));
        parts.put("body", part(0, 0, Map.of()));
        parts.put("right_arm", part(-5, 2, Map.of("right_sleeve", part(0, 0, Map.of()))));
        parts.put("left_arm", part(5, 2, Map.of("left_sleeve", part(0, 0, Map.of()))));
        parts.put("right_leg", part(-2, 12, Map.of()));
        parts.put("left_leg", part(2, 12, Map.of()));
        return new ModelPart(parts);
    }

    private static ModelPart part(float x, float y, Map<String, ModelPart> children) {
        ModelPart part = new ModelPart(children);
        part.setInitialPose(x, y, 0, 0, 0, 0);
        return part;
    }
}
