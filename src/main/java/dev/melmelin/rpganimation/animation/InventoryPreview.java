/*
 * Checks preview dimensions against byte counts, and converts colours between 32-bit values and
 * 16-bit RGB565.
 */
package dev.melmelin.rpganimation.animation;

/** Size limits and RGB565 packing for the transmitted preview. */
public final class InventoryPreview {
    public static final int MAX_WIDTH = 128;
    public static final int MAX_HEIGHT = 96;
    /**
     * Two bytes per pixel give 128 * 96 * 2 = 24576 bytes.
     */
    public static final int MAX_BYTES = MAX_WIDTH * MAX_HEIGHT * 2;

    /**
     * Apart from the two all-zero markers (-1,0,0 and 0,0,0), the byte count must exactly equal
     * width * height * 2.
     */
    public static boolean valid(int width, int height, int bytes) {
        return width == -1 && height == 0 && bytes == 0 || width == 0 && height == 0 && bytes == 0
                || width > 0 && height > 0 && width <= MAX_WIDTH && height <= MAX_HEIGHT && bytes == width * height * 2;
    }

    /**
     * Reads red from the low byte and blue from bits 16 to 23, drops alpha, and truncates to 5, 6
     * and 5 bits, so white becomes 0xFFFF.
     */
    public static int encode(int colorAbgr) {
        int r = colorAbgr & 0xFF;
        int g = (colorAbgr >>> 8) & 0xFF;
        int b = (colorAbgr >>> 16) & 0xFF;
        return ((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3);
    }

    /**
     * Scales each channel back to 0 to 255 in the same byte order and forces full alpha, so 0xFFFF
     * decodes to 0xFFFFFFFF.
     */
    public static int decode(int rgb565) {
        int r = rgb565 >>> 11 & 31;
        int g = rgb565 >>> 5 & 63;
        int b = rgb565 & 31;
        return 0xFF000000 | ((b * 255 / 31) << 16) | ((g * 255 / 63) << 8) | (r * 255 / 31);
    }

    private InventoryPreview() {
    }
}
