/*
 * Samples two overlapping curves over a 12-tick pickup and detects a drop in count.
 */
package dev.melmelin.rpganimation.animation;

/** Reach and gather weights for the pickup overlay. */
public final class PickupSequence {
    public static final int DURATION = 12;
    public record Frame(double reach, double gather) {
        public double weight() { return Math.max(reach, gather); }
    }
    /**
     * Reach peaks at 1 on tick 2, then eases back to 0 by tick 12.
     */
    private static final MotionCurve REACH = new MotionCurve(new double[]{0, 2, 3.5, 6, 12}, 0, 1, .8, .15, 0);
    /**
     * Gather stays at 0 until tick 2.5, peaks at tick 5, then falls to 0 by tick 12.
     */
    private static final MotionCurve GATHER = new MotionCurve(new double[]{0, 2.5, 5, 12}, 0, 0, 1, 0);
    private PickupSequence() {}

    public static Frame sample(double ticks) {
        double t = Math.max(0, Math.min(DURATION, ticks));
        return new Frame(REACH.at(t), GATHER.at(t));
    }

    /**
     * For example, 3 then 1 gives true, while 0 then anything or 3 then -1 gives false.
     */
    public static boolean received(int had, int has) {
        return had > 0 && has >= 0 && has < had;
    }
}
