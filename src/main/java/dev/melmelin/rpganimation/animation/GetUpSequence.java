package dev.melmelin.rpganimation.animation;

import java.util.Arrays;
import java.util.function.ToDoubleFunction;

/**
 * The rise from lying down to standing, keyed as body pitch, hip height,
 * arm brace, head pitch and eye opening over time.
 */
public final class GetUpSequence {
    private GetUpSequence() {
    }

    public record Frame(
            double pitch, double roll, double hipHeight, double brace,
            double headPitch, double eyeFraction) {
    }

    /**
     * TIMES must stay ascending and the same length as POSES. Each channel pairs them by index.
     */
    private static final double[] TIMES = {0, 20, 48, 72, 86, 98, 108, 120};
    private static final Frame[] POSES = {
            new Frame(-Math.PI / 2, 0.00, 3, 0.00, 0.12, 0.16),
            new Frame(-1.25, 0.00, 3, 0.00, 0.20, 0.24),
            new Frame(0.00, 0.00, 2, 0.00, 0.00, 0.52),
            new Frame(0.00, 0.00, 2, 0.00, 0.00, 0.52),
            new Frame(0.90, 0.00, 3, 1.00, -0.45, 0.56),
            new Frame(1.05, 0.00, 5, 1.00, -0.65, 0.65),
            new Frame(0.50, 0.00, 9, 0.00, -0.30, 0.85),
            new Frame(0.00, 0.00, 12, 0.00, 0.00, 1.00)
    };
    /**
     * Builds one curve from a single Frame field across all poses.
     */
    private static MotionCurve channel(ToDoubleFunction<Frame> getter) {
        return new MotionCurve(TIMES,
                Arrays.stream(POSES).mapToDouble(getter).toArray());
    }

    /**
     * These must stay below TIMES and POSES. Static fields initialise in textual order, and moving
     * them up would read null arrays.
     */
    private static final MotionCurve PITCH = channel(Frame::pitch);
    private static final MotionCurve HEIGHT = channel(Frame::hipHeight);
    private static final MotionCurve BRACE = channel(Frame::brace);
    private static final MotionCurve EYE = channel(Frame::eyeFraction);

    // Head pitch has its own keys, slightly behind the body keys.
    private static final MotionCurve HEAD = new MotionCurve(
            new double[] {0, 24, 50, 72, 89, 101, 111, 120},
            0.12, 0.20, 0.00, 0.00, -0.45, -0.65, -0.30, 0.00);

    public static Frame sample(double time) {
        // Ease the hips into the final standing height over the last span.
        double hipTime = time;
        // u + u² − u³ keeps 0 and 1 fixed, starts at normal speed and has zero slope at 120. For
        // example, at time 114 (u = 0.5) hips sample time 115.5.
        if (time > 108 && time < 120) {
            double u = (time - 108) / 12;
            hipTime = 108 + 12 * (u + u * u - u * u * u);
        }
        return new Frame(PITCH.at(time), 0, HEIGHT.at(hipTime),
                BRACE.at(time), HEAD.at(time), EYE.at(time));
    }

    public static double supportLeg(Frame pose) {
        return leadingLeg(pose);
    }

    public static double supportLegRoll(Frame pose) {
        // Always zero, matching the roll that sample returns.
        return 0.00;
    }

    /** Support-leg pitch in hip-local space, compensating body rotation. */
    public static double leadingLeg(Frame pose) {
        // The ratio is clamped to [0, 1] so acos never returns NaN. At hipHeight 12 the leg angle
        // is just -pitch.
        return -Math.acos(Math.max(0, Math.min(1, pose.hipHeight / 12)))
                - pose.pitch;
    }

    /** Shoulder drop grows with the brace. */
    public static double shoulderDrop(Frame pose) {
        return 2.0 * pose.brace;
    }

    /** Arm pitch that keeps the palm planted while bracing. */
    public static double plantedArm(Frame pose) {
        // Example: brace 1, pitch 0.9, hipHeight 3 gives a shoulder height of about 7.97. That
        // gives acos(0.797) ≈ 0.648 and an arm pitch of about -1.55.
        double shoulderHeight = pose.hipHeight
                + (10 - shoulderDrop(pose)) * Math.cos(pose.pitch);
        double proportion = Math.max(0, Math.min(1, shoulderHeight / 10));
        double supportAngle = Math.acos(proportion);
        // Scaled by brace, so the result is zero whenever brace is zero.
        return (-pose.pitch - supportAngle) * pose.brace;
    }
}
