/** Stand-in for Minecraft's SubmitNodeStorage: keeps the submissions of one frame for inspection. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class SubmitNodeStorage implements SubmitNodeCollector {
    /** A model part with the pose matrix it was submitted under. */
    public record ModelPartSubmit(ModelPart part, Matrix4f pose, RenderType type, int light, int overlay) {}

    /** Custom geometry, as the transformed positions of its vertices. */
    public record CustomGeometrySubmit(RenderType type, List<Vector3f> vertices) {}

    /** A line of text at (x, y) under the pose matrix. */
    public record TextSubmit(Matrix4f pose, float x, float y, FormattedCharSequence text, int color) {}

    public final List<ModelPartSubmit> modelParts = new ArrayList<>();
    public final List<TextSubmit> texts = new ArrayList<>();
    public final List<CustomGeometrySubmit> customGeometry = new ArrayList<>();

    @Override
    public void submitModelPart(ModelPart part, PoseStack pose, RenderType type, int light, int overlay, TextureAtlasSprite sprite) {
        // The sprite argument is ignored here; only a copy of the pose matrix, the part, type,
        // light and overlay are kept.
        modelParts.add(new ModelPartSubmit(part, new Matrix4f(pose.last().pose()), type, light, overlay));
    }

    @Override
    public void submitText(PoseStack pose, float x, float y, FormattedCharSequence text, boolean dropShadow, Font.DisplayMode mode,
        int light, int color, int backgroundColor, int outlineColor) {
        // Only position, text and colour are kept; shadow, display mode, light, background and
        // outline colours are dropped.
        texts.add(new TextSubmit(new Matrix4f(pose.last().pose()), x, y, text, color));
    }

    @Override
    public void submitCustomGeometry(PoseStack pose, RenderType type, CustomGeometryRenderer renderer) {
        List<Vector3f> vertices = new ArrayList<>();
        // The renderer runs at once and this vertex consumer records only positions, ignoring
        // colour, UV, overlay, light and normal calls that a real vertex consumer writes into its
        // buffer.
        renderer.render(pose.last(), new VertexConsumer() {
            public VertexConsumer addVertex(float x, float y, float z) {
                vertices.add(new Vector3f(x, y, z));
                return this;
            }

            public VertexConsumer setColor(int argb) {
                return this;
            }

            public VertexConsumer setUv(float u, float v) {
                return this;
            }

            public VertexConsumer setOverlay(int overlay) {
                return this;
            }

            public VertexConsumer setLight(int light) {
                return this;
            }

            public VertexConsumer setNormal(float x, float y, float z) {
                return this;
            }
        });
        customGeometry.add(new CustomGeometrySubmit(type, vertices));
    }

    public void clear() {
        modelParts.clear();
        texts.clear();
        customGeometry.clear();
    }
}
