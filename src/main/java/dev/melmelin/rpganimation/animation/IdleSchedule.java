/*
 * Counts consecutive quiet ticks and returns the small, medium, then large stretch clip at
 * randomized thresholds; a non-quiet tick or firing the large clip resets the count.
 */
package dev.melmelin.rpganimation.animation;

import java.util.Random;

/** Schedules idle stretches at randomized counts of quiet ticks. */
public final class IdleSchedule {
    private final Random random;
    private int ticks;
    private int small;
    private int medium;
    private int large;

    public IdleSchedule(long seed) {
        random = new Random(seed);
        schedule();
    }

    private void schedule() {
        // Small lands in 480 to 840, medium 480 to 840 ticks after it, and large 960 to 1680 after
        // medium, so the thresholds strictly increase.
        small = 480 + random.nextInt(361);
        medium = small + 480 + random.nextInt(361);
        large = medium + 960 + random.nextInt(721);
    }

    /** Returns the clip to start on this quiet tick, or null. */
    public ContextClip tick(boolean quiet) {
        if (!quiet) {
            if (ticks > 0) schedule();
            ticks = 0;
            return null;
        }
        ticks++;
        if (ticks == small) return ContextClip.STRETCH_SMALL;
        if (ticks == medium) return ContextClip.STRETCH_MEDIUM;
        if (ticks == large) {
            ticks = 0;
            schedule();
            return ContextClip.STRETCH_LARGE;
        }
        return null;
    }
}
