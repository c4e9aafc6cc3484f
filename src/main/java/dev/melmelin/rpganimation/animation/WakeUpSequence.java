package dev.melmelin.rpganimation.animation;

public final class WakeUpSequence {
    public static final int DURATION = 96;
    public record Frame(double eyeFraction, float pitchOffset, float roll, float darkness, float eyelids) {}
    private WakeUpSequence() {}

    public static Frame sample(double ticks, boolean reducedMotion) {
        return samplePhase(AnimationTempo.wake(ticks), reducedMotion);
    }

    public static Frame samplePhase(double ticks, boolean reducedMotion) {
        // Clamped to 120 even though DURATION is 96.
        double t = Math.max(0, Math.min(120, ticks));
        GetUpSequence.Frame getUp = GetUpSequence.sample(t);
        // Maps an eye fraction of 0.16 to 0 and 1 to 1.
        double rise = (getUp.eyeFraction() - .16) / .84;
        // Without reduced motion this equals getUp.eyeFraction(). Reduced motion fixes the eye
        // open and zeroes pitch, roll and lids, but darkness still fades.
        double eye = reducedMotion ? 1 : .16 + .84 * rise;
        // Fully dark until tick 6 and clear by tick 66.
        float darkness = (float) (1 - smooth((t - 6) / 60));
        float lids = reducedMotion ? 0 : (float) (1 - opening(t));
        // Pitch starts at 22 degrees. Roll converts the get-up roll from radians and starts 7
        // degrees lower.
        return new Frame(eye, reducedMotion ? 0 : (float) (22 * (1 - rise)), reducedMotion ? 0 : (float) (Math.toDegrees(getUp.roll()) - 7 * (1 - rise)), darkness, lids);
    }

    /** Hand weight falling from 1 to 0 between ticks 84 and 96. */
    public static double handLowering(double ticks) {
        return 1 - smooth((ticks - 84) / 12);
    }

    /**
     * Two partial openings, peaking at 0.65 on tick 20 and 0.85 on tick 48, each close again. The
     * eye then opens fully by tick 82.
     */
    private static double opening(double t) {
        if (t < 20) return .65 * smooth((t - 6) / 14);
        if (t < 32) return .65 * (1 - smooth((t - 20) / 12));
        if (t < 48) return .85 * smooth((t - 32) / 16);
        if (t < 60) return .85 * (1 - smooth((t - 48) / 12));
        return smooth((t - 60) / 22);
    }

    /**
     * Fraction of face height covered by the lid at a horizontal position for the given
     * closure, with a small curvature term toward the sides; capped at one half.
     */
    public static double lidInset(double xFromCenter, double closure) {
        double k = Math.max(0, Math.min(1, closure));
        double x = Math.max(-1, Math.min(1, xFromCenter));
        return Math.min(.5, .5 * Math.pow(k, 1.6) + .1 * Math.sin(Math.PI * k) * x * x);
    }

    /** Lid height rounded to whole steps, capped at half the face height. */
    public static int blockyLidHeight(double xFromCenter, double closure, int faceHeightPixels, int blockPixels) {
        if (closure <= 0) return 0;
        // Rounds up, so a face of 7 pixels allows a 4 pixel lid.
        int max = (faceHeightPixels + 1) / 2;
        if (closure >= 1) return max;
        // Face 8, block 2 and closure 0.5 at centre: the inset is about 0.165, and 8 * 0.165 / 2
        // rounds to 1, giving 2 pixels.
        return Math.min(max, (int) Math.round(faceHeightPixels * lidInset(xFromCenter, closure) / blockPixels) * blockPixels);
    }

    /**
     * Smoothstep clamped to 0..1.
     */
    private static double smooth(double value) {
        double x = Math.max(0, Math.min(1, value));
        return x * x * (3 - 2 * x);
    }
}
