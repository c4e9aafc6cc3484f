package dev.melmelin.rpganimation.animation;

/** Per-player motion history behind the sprint recovery, surface wipe and seat details. */
public final class DetailActivity {
    /** A sprint of at least 100 ticks (5 s) earns a recovery. */
    private static final int LONG_SPRINT = 100;
    private int sprint, lastSprint, sprintEnd, underWater, surfacedAt;
    private boolean surfaced;

    /**
     * Call once per tick. A sprint counts only ticks spent sprinting while moving, and ends only
     * back on the ground, so the airborne part of a sprint-jump does not split it. Coming up after
     * at least 20 ticks under water counts as surfacing.
     */
    public void tick(int tick, boolean sprinting, boolean moving, boolean onGround, boolean underWater) {
        if (sprinting && moving) sprint++;
        else if (onGround && sprint > 0) {
            lastSprint = sprint;
            sprintEnd = tick;
            sprint = 0;
        }
        if (underWater) this.underWater++;
        else {
            if (this.underWater >= 20) {
                surfaced = true;
                surfacedAt = tick;
            }
            this.underWater = 0;
        }
    }

    /**
     * The recovery variant while one is due, within 60 ticks after a long sprint ended, else -1.
     * Longer sprints give higher variants: 0 under 180 ticks, 3 from 340.
     */
    public int breath(int tick) {
        return lastSprint >= LONG_SPRINT && tick - sprintEnd <= 60 ? Math.min(3, (lastSprint - LONG_SPRINT) / 80) : -1;
    }

    public void breathed() { lastSprint = 0; }

    /** True within 60 ticks after surfacing, until wiped() is called. */
    public boolean wipe(int tick) { return surfaced && tick - surfacedAt <= 60; }

    public void wiped() { surfaced = false; }

    /**
     * Leg rotation added to the model. Vanilla already bends a passenger's legs by about 1.4, so
     * entering starts at 1.35, which cancels that bend, and eases to 0 as the player sits; exiting
     * starts at -1.35 on the standing model and eases to 0 as the player gets up. The seen bend
     * therefore rises while sitting down and falls while getting up, mostly between 15% and 85% of
     * the clip.
     */
    public static double seatLeg(boolean entering, double time, double duration) {
        double left = 1 - MotionCurve.ease((time / duration - 0.15) / 0.7);
        return (entering ? 1.35 : -1.35) * left;
    }

    /** Share of the way from the clip's origin still to cover: 1 at the start, 0 from 70% on. */
    public static double seatTravel(double time, double duration) {
        return 1 - MotionCurve.ease(time / duration / 0.7);
    }
}
