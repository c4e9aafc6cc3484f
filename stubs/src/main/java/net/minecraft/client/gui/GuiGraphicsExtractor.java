/** Stand-in for Minecraft's GuiGraphicsExtractor: collects the GUI elements drawn in one frame. */
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class GuiGraphicsExtractor {
    /** One drawn element; kind is "fill", "blit <texture>" or "text <string>". */
    public record Element(String kind, int x, int y, int width, int height, int color) {}

    public final List<Element> elements = new ArrayList<>();
    private final int width;
    private final int height;

    public GuiGraphicsExtractor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
        elements.add(new Element("fill", Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0), Math.abs(y1 - y0), color));
    }

    /**
     * Only the texture and the destination box are recorded, and the pipeline and UV arguments are
     * ignored; Minecraft's class draws that region of the texture.
     */
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
        int uWidth, int vHeight, int textureWidth, int textureHeight, int color) {
        elements.add(new Element("blit " + texture, x, y, width, height, color));
    }

    public void text(Font font, Component text, int x, int y, int color) {
        elements.add(new Element("text " + text.getString(), x, y, font.width(text), font.lineHeight, color));
    }
}
