/*
 * Defines the activity kinds and their timing constants, and turns a kind, intensity and elapsed
 * ticks into smoothstep blend weights and arm, head and roll angles.
 */
package dev.melmelin.rpganimation.animation;

/** Player activity kinds, their validation, blending curves and third-person poses. */
public final class ActivityState {
    public static final int NONE = 0, TYPING = 1, BROWSING = 2, IDLE = 3;
    public static final int MIN_INTERVAL = 5, HEARTBEAT = 20, EXPIRY = 100;

    private ActivityState() {}

    public static boolean valid(int kind, int intensity) {
        // Only TYPING and BROWSING may carry intensity 1 to 3; NONE and IDLE need intensity 0, so
        // (IDLE, 1) is rejected.
        return kind >= NONE && kind <= IDLE && intensity >= 0 && intensity <= 3 && (kind == TYPING || kind == BROWSING || intensity == 0);
    }

    public static double blend(double age) {
        // Smoothstep over ten units of age: age 5 gives t 0.5 and weight 0.5, age 0 gives 0, and
        // age 10 or more gives 1.
        double t = Math.clamp(age / 10.0, 0, 1);
        return t * t * (3 - 2 * t);
    }

    /**
     * Typing counts as intensity 2 for the first 30 quiet ticks, and as 0 afterwards or when the
     * input is negative.
     */
    public static int typingIntensity(long quietTicks) { return quietTicks >= 0 && quietTicks < 30 ? 2 : 0; }

    /** Hands hand off over the first fifth of the weight; typing lifts in over the rest. */
    public static double handHandoff(double weight) {
        double t = Math.clamp(weight / 0.2, 0, 1);
        return t * t * (3 - 2 * t);
    }

    public static double typingLift(double weight) {
        // For example, weight 0.6 gives t 0.5 and lift 0.5, while any weight of 0.2 or less gives
        // 0.
        double t = Math.clamp((weight - 0.2) / 0.8, 0, 1);
        return t * t * (3 - 2 * t);
    }

    public record Pose(double right, double left, double head, double roll) {}

    public static Pose pose(int kind, int intensity, double ticks) {
        // Browsing's sway speeds up with intensity, at a rate of 0.25 plus 0.09 per level, while
        // typing uses its own fixed-rate beat.
        double beat = Math.sin(ticks * (.25 + intensity * .09));
        double typingBeat = Math.sin(ticks * .43);
        return switch (kind) {
            case TYPING -> new Pose(-.72 + typingBeat * .045 * intensity, -.66 - typingBeat * .035 * intensity, .16, .015 * Math.sin(ticks * .07));
            case BROWSING -> new Pose(-1.05 + beat * .07 * intensity, -.85, .30, .02 * Math.sin(ticks * .035));
            case IDLE -> new Pose(.08, .06, .62 + .24 * Math.sin(ticks * .035), .045 * Math.sin(ticks * .017));
            // NONE and any unknown kind give a neutral pose.
            default -> new Pose(0, 0, 0, 0);
        };
    }
}
