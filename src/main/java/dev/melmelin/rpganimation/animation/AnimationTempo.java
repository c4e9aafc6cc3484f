/*
 * Maps elapsed ticks of the wake-up and bed-entry animations onto remapped timelines through
 * MotionCurve lookups, clamping the input to each animation's duration first.
 */
package dev.melmelin.rpganimation.animation;

/** Time remapping curves for the wake-up and bed-entry animations. */
public final class AnimationTempo {
    private AnimationTempo() {}

    public static final int WAKE_DURATION = 96;
    public static final int ENTRY_DURATION = 64;

    /**
     * Each curve gives as many output values as tick breakpoints, thirteen for wake and nine for
     * entry, and its last breakpoint equals the duration.
     */
    private static final MotionCurve WAKE = new MotionCurve(new double[]{0, 8, 15, 22, 29, 34, 40, 47, 55, 64, 71, 80, 96}, 0, 6, 20, 32, 44, 48, 60, 72, 86, 98, 108, 115, 120);
    private static final MotionCurve ENTRY = new MotionCurve(new double[]{0, 7, 12, 20, 25, 34, 43, 53, 64}, 0, 12, 20, 34, 42, 54, 68, 82, 88);

    /**
     * Ticks below 0 or past 96 are clamped, so an input of 120 reads the curve at 96.
     */
    public static double wake(double ticks) { return WAKE.at(Math.max(0, Math.min(WAKE_DURATION, ticks))); }
    public static double entry(double ticks) { return ENTRY.at(Math.max(0, Math.min(ENTRY_DURATION, ticks))); }
}
