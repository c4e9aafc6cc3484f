package dev.melmelin.rpganimation.animation;

/**
 * Fixed ten-tick release envelope: rises to full strength, eases off, then
 * returns to zero.
 */
public final class DropSequence {
    public static final int DURATION = 10;
    /**
     * Keys 0, 1, 0.65 and 0 at times 0, 1.5, 3 and 10. For example, strength is 1 at tick 1.5 and
     * 0.65 at tick 3.
     */
    private static final MotionCurve RELEASE = new MotionCurve(
            new double[] { 0, 1.5, 3, DURATION }, 0, 1, 0.65, 0);

    private DropSequence() {
    }

    public static double strength(double time) {
        // Clamped so the curve is only sampled inside its keyed span. Earlier or later times give
        // the zero end keys.
        return RELEASE.at(Math.max(0, Math.min(DURATION, time)));
    }
}
