/** Stand-in for Minecraft's RenderTypes: factories for the render types the game draws with. */
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public final class RenderTypes {
    private static final RenderType LINES = new RenderType("lines", null);

    private RenderTypes() {
    }

    public static RenderType entityTranslucent(Identifier texture) {
        return new RenderType("entity_translucent", texture);
    }

    public static RenderType entityCutout(Identifier texture, boolean affectsOutline) {
        return new RenderType("entity_cutout", texture);
    }

    public static RenderType lines() {
        return LINES;
    }
}
