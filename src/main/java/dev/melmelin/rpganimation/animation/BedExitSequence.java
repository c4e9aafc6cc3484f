/*
 * Plays bed entry in reverse by mapping exit time to entry time: phase takes 0..70 to 88 down to
 * 0. reluctantPhase runs over 86 ticks and holds at 68 between ticks 12 and 28, where faceRub
 * rises during 12–16 and falls during 23–28.
 */
package dev.melmelin.rpganimation.animation;

public final class BedExitSequence {
    public static final int DURATION = 70;

    private BedExitSequence() {}

    private static final MotionCurve PHASE = new MotionCurve(
            new double[]{0, 12, 22, 34, 48, 70}, 88, 68, 54, 38, 20, 0);

    private static final MotionCurve RELUCTANT = new MotionCurve(
            new double[]{0, 12, 28, 38, 50, 64, 86}, 88, 68, 68, 54, 38, 20, 0);

    /**
     * Unlike phase, the time is not clamped here.
     */
    public static double reluctantPhase(double time) { return RELUCTANT.at(time); }
    public static double faceRub(double time) {
        return MotionCurve.ease((time - 12) / 4) * (1 - MotionCurve.ease((time - 23) / 5));
    }
    public static double phase(double time) {
        return PHASE.at(Math.max(0, Math.min(DURATION, time)));
    }
}
