/** Stand-in for Minecraft's OverlayTexture: packed coordinates into the hurt/flash overlay. */
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    /** u 0, v 10: the overlay row with no tint. */
    public static final int NO_OVERLAY = pack(0, 10);

    private OverlayTexture() {
    }

    public static int pack(int u, int v) {
        return u | v << 16;
    }
}
