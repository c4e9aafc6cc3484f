/*
 * Computes an eye-rub pose from time: sample maps raw ticks onto the waking timeline, then
 * samplePhase builds a lift that eases up over ticks 6 to 20 and down over 72 to 86. Two
 * raised-cosine rub pulses (20 to 44, 48 to 72) are scaled into small horizontal and vertical
 * offsets.
 */
package dev.melmelin.rpganimation.animation;

public final class EyeRubSequence {
    private EyeRubSequence() {
    }

    public record Frame(double lift, double horizontal, double vertical) {
    }

    /** Samples the rub at a raw tick count, mapped onto the waking timeline. */
    public static Frame sample(double ticks, boolean reducedMotion) {
        return samplePhase(AnimationTempo.wake(ticks), reducedMotion);
    }

    /** @param ticks time on the waking timeline. */
    public static Frame samplePhase(double ticks, boolean reducedMotion) {
        if (reducedMotion || ticks <= 6 || ticks >= 86) {
            return new Frame(0, 0, 0);
        }
        double lift = smooth((ticks - 6) / 14) * (1 - smooth((ticks - 72) / 14));
        double rub = pulse(ticks, 20, 44) + pulse(ticks, 48, 72);
        return new Frame(lift, 0.045 * rub, 0.025 * rub);
    }

    private static double pulse(double ticks, double start, double end) {
        if (ticks <= start || ticks >= end) return 0;
        // At ticks 32 in the 20 to 44 pulse, phase is 12/24 of 2π, which is π, so the pulse peaks
        // at 1.
        double phase = (ticks - start) / (end - start) * 2 * Math.PI;
        return (1 - Math.cos(phase)) * 0.5;
    }

    private static double smooth(double value) {
        double x = Math.max(0, Math.min(1, value));
        return x * x * (3 - 2 * x);
    }
}
