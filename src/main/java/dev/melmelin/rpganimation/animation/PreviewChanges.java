/*
 * Remembers the last preview, so update returns true and bumps the revision only for a new size or
 * new bytes.
 */
package dev.melmelin.rpganimation.animation;

import java.util.Arrays;

/** Detects changed preview pixels; invalidate forces the next update through. */
public final class PreviewChanges {
    private byte[] previous;
    private int width, height, revision;

    public boolean update(int width, int height, byte[] colors) {
        // After invalidate, previous is null, so this comparison fails and the next call counts as
        // a change.
        if (this.width == width && this.height == height && Arrays.equals(previous, colors)) return false;
        this.width = width;
        this.height = height;
        previous = colors.clone();
        // The revision wraps to 0 after Integer.MAX_VALUE instead of overflowing to a negative
        // value.
        revision = revision == Integer.MAX_VALUE ? 0 : revision + 1;
        return true;
    }

    public int revision() { return revision; }

    public void invalidate() { previous = null; }
}
