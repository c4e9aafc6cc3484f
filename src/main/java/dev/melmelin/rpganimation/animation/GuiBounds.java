package dev.melmelin.rpganimation.animation;

/** A GUI rectangle in scaled screen pixels. */
public record GuiBounds(int x, int y, int width, int height) {
    /** The part inside the screen; a rectangle wholly outside it gets zero width or height. */
    public GuiBounds clipped(int screenWidth, int screenHeight) {
        int left = Math.max(0, x), top = Math.max(0, y);
        return new GuiBounds(left, top, Math.max(0, Math.min(screenWidth, x + width) - left),
                Math.max(0, Math.min(screenHeight, y + height) - top));
    }

    /** The smallest rectangle covering both. */
    public GuiBounds union(GuiBounds other) {
        int left = Math.min(x, other.x), top = Math.min(y, other.y);
        return new GuiBounds(left, top, Math.max(x + width, other.x + other.width) - left,
                Math.max(y + height, other.y + other.height) - top);
    }
}
