/*
 * Turns a tick count from 0 to 88 into the progress values for climbing into bed. The stages
 * overlap: approach runs 0–20, turn 0–12, the support arm rises from 6 and lets go from 54, the
 * lead leg lifts 22–34, the trail leg lifts 38–54, seating runs 54–68 and reclining 68–88.
 */
package dev.melmelin.rpganimation.animation;

public final class BedEntrySequence {
    public static final int DURATION = 88;

    private BedEntrySequence() {}

    private static final MotionCurve LEAN = new MotionCurve(
            new double[]{0, 12, 20, 34, 42, 54, 68}, 0, -0.35, -0.80, -0.90, -0.95, -0.65, 0);

    private static final MotionCurve SUPPORT_ANGLE = new MotionCurve(
            new double[]{0, 20, 28, 40, 54}, -0.70, -0.70, -0.70, -0.40, -0.10);

    public record Frame(double approach, double turn, double recline, double support,
                        double tilt, double supportAngle, double leadLift, double trailLift,
                        double seat, double stride) {
        public double upright() {
            return 1.0 - recline;
        }
    }

    public static Frame sample(double time) {
        double t = Math.max(0, Math.min(DURATION, time));
        // The recline fills the last 20 ticks, from 68 up to DURATION.
        double recline = MotionCurve.ease((t - 68) / 20);
        double approach = MotionCurve.ease(t / 20);
        // Only moves during the 20-tick approach. sin(2πt/20) swings positive then negative, and
        // the sin² envelope makes it zero at t = 0 and t = 20, so the amplitude never exceeds
        // 0.24.
        double stride = t < 20 ? 0.24 * Math.sin(Math.PI * 2 * t / 20)
                * Math.pow(Math.sin(Math.PI * t / 20), 2) : 0;
        return new Frame(approach, MotionCurve.ease(t / 12), recline,
                MotionCurve.ease((t - 6) / 14) * (1 - MotionCurve.ease((t - 54) / 14)),
                LEAN.at(t) + Math.PI / 2 * recline, SUPPORT_ANGLE.at(t),
                MotionCurve.ease((t - 22) / 12), MotionCurve.ease((t - 38) / 16),
                MotionCurve.ease((t - 54) / 14), stride);
    }
}
