/*
 * Limits bytes per time window: each take charges against limit, a newer window starts fresh, and
 * older windows are refused.
 */
package dev.melmelin.rpganimation.animation;

public final class ByteBudget {
    private long window = Long.MIN_VALUE;
    private long used;

    public synchronized boolean take(long currentWindow, int bytes, int limit) {
        if (bytes < 0 || limit < 0) return false;
        if (currentWindow < window) return false;
        if (window != currentWindow) {
            window = currentWindow;
            used = 0;
        }
        // Used never exceeds limit, so limit - used cannot overflow.
        if (bytes > limit - used) return false;
        used += bytes;
        return true;
    }

    public synchronized void reset() {
        window = Long.MIN_VALUE;
        used = 0;
    }
}
