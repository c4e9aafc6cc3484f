/*
 * Gives each body action a fixed length in ticks and builds a joint-angle Pose for any point in
 * it. For one-shot actions, sample blends three eased pulses over phase 0..1: wind-up, contact and
 * recovery. It then scales each pulse per action and per joint channel. The continuous actions
 * instead hand off to continuousPose with the phase turned into ticks, so their motion loops or
 * holds. Mount actions share one generic formula, with per-animal multipliers.
 */
package dev.melmelin.rpganimation.animation;

public enum BasicAction {
    SWING(12), CHOP(16), DIG(15), PICK(14), TILL(16),
    DOOR(12), TRAPDOOR(14), GATE(12),
    CHEST(18), BARREL(16), SHULKER(18), CONTAINER(14),
    HORSE(26), DONKEY(28), CAMEL(34), LLAMA(30), PIG(22), STRIDER(26), OTHER_MOUNT(28),
    LAND_SOFT(16), LAND_HARD(26), CLIMB(24), SWIM_PUSH(20), SWIM_LOOP(28), SWIM_EXIT(26),
    DISMOUNT_HORSE(26), DISMOUNT_CAMEL(34), DISMOUNT_SMALL(22),
    SHIELD(16), SHIELD_HIT(12), BOW_DRAW(20), BOW_RELEASE(14),
    CROSSBOW_LOAD(25), CROSSBOW_AIM(20), CROSSBOW_RELEASE(16),
    BUTTON(12), LEVER(16), PAGE(20), PLACE(12), SLEEP_SETTLE(28),
    ELYTRA_TAKEOFF(20), ELYTRA_FLIGHT(40), ELYTRA_LAND(24), BACKPACK_EQUIP(32);

    public final int duration;
    BasicAction(int duration) { this.duration = duration; }
    /**
     * Relies on declaration order: HORSE through OTHER_MOUNT must stay contiguous, so inserting or
     * reordering constants in that range changes which actions count as mounts.
     */
    public boolean mount() { return ordinal() >= HORSE.ordinal() && ordinal() <= OTHER_MOUNT.ordinal(); }
    public boolean dismount() { return this == DISMOUNT_HORSE || this == DISMOUNT_CAMEL || this == DISMOUNT_SMALL; }
    /**
     * This set must match the cases in sample that delegate to continuousPose, because
     * continuousPose throws for any action outside it.
     */
    public boolean continuous() { return this == ELYTRA_FLIGHT || this == CLIMB || this == SWIM_LOOP || this == SHIELD || this == BOW_DRAW || this == CROSSBOW_LOAD || this == CROSSBOW_AIM; }

    /**
     * weight is the blend amount carried with the pose; the other seven fields are the per-joint
     * offsets.
     */
    public record Pose(double arm, double yaw, double roll, double support, double lean,
                       double leg, double otherLeg, double weight) {}
    /**
     * An instance field, so each constant gets its own curve; sample reads it for the pose weight,
     * and continuous actions also read it as their blend.
     */
    private final MotionCurve weight = new MotionCurve(
            new double[]{0, 0.12, 0.34, 0.58, 0.82, 1}, 0, 0.65, 1, 1, 0.55, 0);

    public Pose sample(double phase) {
        // Clamping holds the pose at its start or end values when the phase goes outside 0..1.
        double t = Math.max(0, Math.min(1, phase)); double w = weight.at(t);
        // The windows overlap so one motion flows into the next: wind spans 0 to 0.42, contact
        // 0.16 to 0.75 and recover 0.42 to 1. At t = 0.42, wind has already returned 0 (pulse
        // gives 0 at t >= end), so only contact and recover can be non-zero there.
        double wind = pulse(t, 0, 0.20, 0.42), contact = pulse(t, 0.16, 0.42, 0.75), recover = pulse(t, 0.42, 0.65, 1);
        double arm = 0, yaw = 0, roll = 0, support = 0, lean = 0, leg = 0, other = 0; double h;
        switch (this) {
            case SWING -> { arm = -1.30 * wind - 0.55 * contact; yaw = -0.50 * wind + 0.60 * contact; roll = -0.22 * wind; lean = 0.06 * contact; }
            case CHOP -> { arm = -2.20 * wind - 0.70 * contact; yaw = -0.25 * wind + 0.35 * contact; roll = -0.35 * wind; support = -0.30 * wind; lean = -0.08 * wind + 0.16 * contact; }
            case DIG -> { arm = -0.65 * wind - 1.20 * contact - 0.80 * recover; yaw = 0.20 * wind - 0.28 * recover; support = -0.30 * contact; lean = 0.20 * contact; }
            case PICK -> { arm = -2.50 * wind - 0.90 * contact; roll = -0.15 * wind; support = -0.20 * contact; lean = -0.05 * wind + 0.12 * contact; }
            case TILL -> { arm = -0.70 * wind - 1.25 * contact - 0.40 * recover; yaw = 0.20 * wind - 0.20 * recover; lean = 0.20 * contact; support = -0.25 * contact; }
            case DOOR -> { arm = -1.25 * contact; yaw = 0.18 * contact; support = -0.15 * wind; lean = 0.06 * contact; }
            case TRAPDOOR -> { arm = -0.60 * wind - 1.55 * contact; yaw = -0.20 * contact; lean = 0.14 * wind; }
            case GATE -> { arm = -1.20 * contact; yaw = 0.55 * recover; roll = -0.10 * contact; lean = 0.05 * contact; }
            case CHEST -> { arm = -0.65 * wind - 1.65 * contact; support = -0.55 * wind - 1.45 * contact; lean = 0.16 * wind - 0.04 * recover; }
            case BARREL -> { arm = -1.15 * contact - 0.65 * recover; yaw = 0.25 * recover; support = -0.30 * contact; lean = 0.08 * contact; }
            case SHULKER -> { arm = -1.45 * contact; support = -1.25 * contact; roll = -0.25 * recover; lean = 0.12 * wind; }
            case CONTAINER -> { arm = -1.20 * contact; yaw = -0.15 * recover; lean = 0.08 * contact; }
            // h sets how strong the landing is (hard 1, soft 0.45), and it scales every channel.
            // sink and settle use their own windows instead of wind and contact.
            case LAND_SOFT, LAND_HARD -> { h = this == LAND_HARD ? 1 : 0.45; double sink = pulse(t, 0, 0.18, 0.72), settle = pulse(t, 0.35, 0.63, 1); arm = -0.55 * sink * h; support = -0.40 * sink * h; roll = -0.35 * sink * h; lean = (0.48 * sink - 0.07 * settle) * h; leg = -0.75 * sink * h; other = -0.68 * sink * h; }
            // t * duration converts the phase to ticks, the unit continuousPose expects. For
            // example, CLIMB at t = 0.5 gives 0.5 * 24 = 12 ticks.
            case CLIMB -> { return continuousPose(t * duration, weight.at(t)); }
            case SWIM_PUSH -> { arm = -1.80 * wind - 0.20 * contact; support = -1.65 * wind - 0.15 * contact; roll = -0.45 * contact; lean = 0.12 * wind; leg = -0.25 * contact; other = 0.22 * contact; }
            case SWIM_LOOP -> { return continuousPose(t * duration, weight.at(t)); }
            case SWIM_EXIT -> { arm = -1.40 * wind - 0.70 * contact; support = -1.20 * wind - 0.80 * contact; lean = 0.35 * contact; leg = -0.80 * wind; other = -0.60 * contact; }
            // h makes the camel drop 1.20 times larger and small mounts 0.65 times. It only scales
            // lean and the two legs; arm, support, roll and yaw stay the same for all three.
            case DISMOUNT_HORSE, DISMOUNT_CAMEL, DISMOUNT_SMALL -> { h = this == DISMOUNT_CAMEL ? 1.20 : this == DISMOUNT_SMALL ? 0.65 : 1; arm = -1.10 * wind - 0.60 * contact; support = -1.35 * wind - 0.70 * contact; lean = 0.25 * wind * h; leg = -1.20 * pulse(t, 0, 0.24, 0.70) * h; other = -0.55 * pulse(t, 0.18, 0.48, 0.88) * h; roll = -0.20 * contact; yaw = 0.25 * wind; }
            case SHIELD -> { return continuousPose(t * duration, weight.at(t)); }
            case SHIELD_HIT -> { double hit = pulse(t, 0, 0.12, 0.65); arm = -0.35 * hit; yaw = -0.18 * hit; lean = -0.12 * hit; support = -0.10 * hit; }
            case BOW_DRAW, CROSSBOW_LOAD, CROSSBOW_AIM -> { return continuousPose(t * duration, weight.at(t)); }
            case BOW_RELEASE -> { arm = -0.65 * wind; yaw = 0.40 * wind; support = -0.35 * contact; lean = -0.04 * wind; }
            case CROSSBOW_RELEASE -> { arm = -0.45 * wind; support = -0.35 * wind; lean = -0.06 * wind; }
            case BUTTON -> { arm = -1.20 * contact; yaw = 0.08 * contact; support = -0.08 * wind; }
            case LEVER -> { arm = -1.30 * wind - 0.70 * contact; yaw = 0.15 * wind - 0.18 * recover; lean = 0.05 * contact; }
            case PAGE -> { arm = -0.90 * wind - 1.10 * contact; yaw = -0.40 * wind + 0.40 * contact; roll = 0.20 * contact; support = -0.95 * (wind + contact) * 0.6; }
            case PLACE -> { arm = -1.05 * contact; yaw = 0.14 * wind; roll = -0.10 * recover; lean = 0.035 * contact; }
            case SLEEP_SETTLE -> { arm = -0.12 * wind - 0.06 * recover; support = -0.08 * contact; roll = -0.08 * wind; lean = 0.025 * wind - 0.02 * recover; }
            case ELYTRA_TAKEOFF -> { arm = -0.70 * wind + 0.25 * contact; support = -0.70 * wind + 0.25 * contact; roll = -0.60 * contact; lean = -0.08 * wind; leg = 0.20 * contact; other = 0.20 * contact; }
            case ELYTRA_FLIGHT -> { return continuousPose(t * duration, weight.at(t)); }
            case ELYTRA_LAND -> { arm = -0.80 * wind - 0.25 * contact; support = -0.70 * wind - 0.20 * contact; roll = -0.30 * wind; lean = 0.20 * contact; leg = -0.45 * contact; other = -0.35 * contact; }
            case BACKPACK_EQUIP -> { arm = -2.10 * wind - 0.80 * contact; support = -0.60 * wind - 1.90 * contact; yaw = 0.35 * contact; roll = 0.30 * wind; lean = 0.12 * contact; }
            // Every non-mount constant has its own case above, so only HORSE, DONKEY, CAMEL,
            // LLAMA, PIG, STRIDER and OTHER_MOUNT reach this branch.
            default -> {
                // m scales lean and both legs: CAMEL 1.25, PIG 0.65, STRIDER 0.90, all others 1.0.
                // Arm and support are not scaled.
                double m = switch (this) { case CAMEL -> 1.25; case PIG -> 0.65; case STRIDER -> 0.90; default -> 1.0; };
                // gait and counter are staggered windows, so the leading leg swings first and the
                // other follows.
                double gait = pulse(t, 0.05, 0.30, 0.68), counter = pulse(t, 0.27, 0.57, 0.90); arm = -1.40 * wind - 1.15 * contact; support = -1.10 * wind - 1.40 * contact; lean = (0.30 * wind + 0.40 * contact - 0.10 * recover) * m; leg = -1.05 * gait * m; other = -0.90 * counter * m; yaw = (this == DONKEY || this == LLAMA ? -0.25 : -0.10) * contact; roll = (this == STRIDER ? -0.20 : -0.10) * wind;
            }
        }
        // The one-shot channels are not multiplied by w here, unlike in continuousPose; w is only
        // passed along.
        return new Pose(arm, yaw, roll, support, lean, leg, other, w);
    }

    /**
     * Phase is in ticks, not 0..1. Blend is clamped to 0..1 and multiplied into every channel, so
     * a blend of 0 gives an all-zero pose.
     */
    public Pose continuousPose(double phase, double blend) {
        double w = Math.max(0, Math.min(1, blend)), a = 0, s = 0, y = 0, r = 0, l = 0, leg = 0, other = 0;
        switch (this) {
            case CLIMB -> {
                // π/12 per tick makes sin repeat every 24 ticks, which is CLIMB's duration. The
                // legs are offset by one radian from the arms.
                double p = phase * Math.PI / 12;
                a = -1.90 - 0.60 * Math.sin(p);
                s = -1.90 + 0.60 * Math.sin(p);
                leg = -0.50 - 0.45 * Math.sin(p + 1);
                other = -0.50 + 0.45 * Math.sin(p + 1);
                l = 0.06;
            }
            case SWIM_LOOP -> {
                // The period is 28 ticks, equal to SWIM_LOOP's duration. The legs use 2p, so they
                // kick twice per arm stroke, in mirror image.
                double p = phase * Math.PI / 14;
                a = -1.25 - 1.10 * Math.sin(p);
                s = -1.25 + 1.10 * Math.sin(p);
                r = -0.18;
                leg = 0.22 * Math.sin(2 * p);
                other = -leg;
                l = 0.03 * Math.sin(p);
            }
            case SHIELD -> {
                a = -1.15;
                y = -0.35;
                r = 0.15;
                s = -0.15;
                l = 0.025;
            }
            case BOW_DRAW -> {
                // Dividing by 20, BOW_DRAW's duration, maps the tick phase onto the draw's 0..1
                // progress.
                double draw = MotionCurve.ease(phase / 20);
                a = -1.35 - 0.15 * draw;
                s = -1.45;
                y = -0.55 * draw;
                r = 0.08 * draw;
                l = -0.025 * draw;
            }
            case CROSSBOW_LOAD -> {
                // Uses 25 ticks, CROSSBOW_LOAD's duration. The roll term sin(draw * π) is 0 at
                // draw 0 and 1, and largest at draw 0.5.
                double draw = MotionCurve.ease(phase / 25);
                a = -1.10;
                s = -0.60 - 0.70 * draw;
                y = -0.25;
                r = 0.12 * Math.sin(draw * Math.PI);
            }
            case CROSSBOW_AIM -> {
                a = -1.40;
                s = -1.30;
                y = -0.16;
            }
            case ELYTRA_FLIGHT -> {
                // A rate of 0.12 radians per tick gives a breathing period of about 2π / 0.12 ≈ 52
                // ticks, longer than ELYTRA_FLIGHT's 40-tick duration.
                double breath = Math.sin(phase * 0.12);
                a = 0.12 + 0.025 * breath;
                s = 0.12 - 0.025 * breath;
                r = -0.32;
                l = 0.015 * breath;
                leg = 0.08;
                other = 0.08;
            }
            // sample only calls here for the continuous set, so reaching this line means
            // continuousPose was called directly with a one-shot action.
            default -> throw new IllegalStateException("Not a continuous action: " + this);
        }
        // The Pose constructor order is arm, yaw, roll, support, so s goes into the fourth slot
        // even though it is computed second.
        return new Pose(a * w, y * w, r * w, s * w, l * w, leg * w, other * w, w);
    }

    // Eases up from start to peak, then back down to zero by end.
    public static double pulse(double t, double start, double peak, double end) { if (t <= start || t >= end) return 0; return t < peak ? MotionCurve.ease((t - start) / (peak - start)) : 1 - MotionCurve.ease((t - peak) / (end - peak)); }
}
