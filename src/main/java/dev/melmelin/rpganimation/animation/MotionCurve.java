/*
 * Interpolates keyed values over strictly increasing times. The constructor precomputes one slope
 * per key, and at evaluates the Hermite segment that contains the queried time. Times outside the
 * keyed range hold the first or last value.
 */
package dev.melmelin.rpganimation.animation;

/** Monotone cubic Hermite curve through keyed values. */
public final class MotionCurve {
    private final double[] times, values, slopes;

    public MotionCurve(double[] times, double... values) {
        // Needs at least two keys; the arrays are copied so later edits by the caller have no
        // effect.
        if (times.length != values.length || times.length < 2) throw new IllegalArgumentException("Key count");
        this.times = times.clone();
        this.values = values.clone();
        slopes = new double[times.length];
        for (int i = 1; i < times.length; i++) if (times[i] <= times[i - 1]) throw new IllegalArgumentException("Key order");
        // Interior slopes use a weighted harmonic mean of the neighbouring secants. They stay zero
        // where the curve turns or goes flat, and at both ends, which prevents overshoot.
        for (int i = 1; i < times.length - 1; i++) {
            double h0 = times[i] - times[i - 1], h1 = times[i + 1] - times[i];
            double d0 = (values[i] - values[i - 1]) / h0, d1 = (values[i + 1] - values[i]) / h1;
            if (d0 * d1 > 0) slopes[i] = (3 * h0 + 3 * h1) / (((h0 + 2 * h1) / d0) + ((2 * h0 + h1) / d1));
        }
    }

    public double at(double time) {
        if (time <= times[0]) return values[0];
        for (int i = 1; i < times.length; i++) if (time <= times[i]) {
            // A flat segment returns its value directly, so it cannot bulge even when its end
            // slopes are nonzero.
            if (values[i] == values[i - 1]) return values[i];
            double span = times[i] - times[i - 1], x = (time - times[i - 1]) / span, x2 = x * x, x3 = x2 * x;
            return (2 * x3 - 3 * x2 + 1) * values[i - 1] + (x3 - 2 * x2 + x) * span * slopes[i - 1]
                + (-2 * x3 + 3 * x2) * values[i] + (x3 - x2) * span * slopes[i];
        }
        return values[values.length - 1];
    }

    /**
     * Clamps to [0, 1] and applies the quintic 6x^5 - 15x^4 + 10x^3, whose first and second
     * derivatives are zero at both ends.
     */
    public static double ease(double value) {
        double x = Math.max(0, Math.min(1, value));
        return x * x * x * (x * (6 * x - 15) + 10);
    }
}
