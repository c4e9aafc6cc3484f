package dev.melmelin.rpganimation.animation;

/**
 * Contextual clips. Constant order matters: ContextPayload sends the ordinal, and every group
 * check below is an ordinal range, so a new clip goes inside its group. The lower-case names are
 * config keys and gesture command arguments.
 */
public enum ContextClip {
    FIRE_PAT(30, 30), FREEZE_RUB(50, 100), NETHER_SWEAT(50, 1200), END_CHILL(50, 1200), SHAKE(30, 200), SHADE(40, 600),
    WARM(96, 400), WALL(30, 100), PROTECT(40, 200), BALANCE(30, 60), FLINCH(14, 40), CATCH(20, 200),
    POCKETS(50, 100), BRUSH(50, 20),
    STRETCH_SMALL(40, 400), STRETCH_MEDIUM(60, 400), STRETCH_LARGE(90, 400),
    FISH_CAST(16, 5), FISH_WAIT(40, 60), FISH_BITE(16, 10), FISH_REEL(14, 5),
    INSPECT(60, 20), INSPECT_SWORD(60, 20), INSPECT_AXE(60, 20), INSPECT_PICKAXE(60, 20), INSPECT_SHOVEL(60, 20),
    INSPECT_HOE(60, 20), INSPECT_SPECIAL_SWORD(80, 20), INSPECT_SPECIAL_TOOL(80, 20), INSPECT_GEAR(70, 20),
    INSPECT_SPECIAL_GEAR(80, 20), INSPECT_TREASURE(80, 20),
    // Detail clips from here to the end, grouped as ClientConfig lists them.
    SPRINT_RECOVERY(50, 300), LEDGE_LOOK(50, 400), SURFACE_WIPE(36, 100), RAIN_SHIELD(60, 600),
    CAREFUL_CROUCH(40, 200), INJURED_REST(70, 400),
    ADJUST_HELMET(30, 40), ADJUST_CHEST(30, 40), ADJUST_LEGS(30, 40), ADJUST_BOOTS(30, 40),
    CRAFT(30, 60), ANVIL_WORK(36, 60), ENCHANT_WORK(40, 60), BREW_WORK(36, 60),
    SEAT_ENTER(20, 10), SEAT_EXIT(20, 10),
    WAVE(40, 40), NOD(24, 30), BOW(40, 40), BECKON(40, 40), POINT(36, 40), THANKS(36, 40), CAMPFIRE_REST(96, 100);

    /** Length in ticks, at most 96: the client's PlaybackSnapshot stops there. */
    public final int duration;
    /** Ticks after a start before the same clip may start again for that player. */
    public final int cooldown;
    private final MotionCurve[] curves = new MotionCurve[9];
    private boolean support;

    ContextClip(int duration, int cooldown) {
        this.duration = duration;
        this.cooldown = cooldown;
    }

    public record Pose(double mainX, double mainY, double mainZ, double otherX, double otherY, double otherZ,
                       double head, double lean, double roll, double weight) {}

    /** Shares of the duration at which the four key rows are reached. */
    private static final double[] KEY_TIMES = {0.18, 0.42, 0.66, 0.9};

    // Runs after every constant exists, since the pose tables switch over the enum.
    static {
        for (ContextClip clip : values()) {
            double[][] keys = clip.detail() ? DetailPoses.keys(clip)
                    : clip.inspection() && clip != INSPECT ? InspectionPoses.keys(clip) : clip.ownKeys();
            for (int i = 0; i < 9; i++) clip.curves[i] = new MotionCurve(KEY_TIMES, keys[0][i], keys[1][i], keys[2][i], keys[3][i]);
            for (double[] row : keys) clip.support |= row[3] != 0 || row[4] != 0 || row[5] != 0;
        }
    }

    private boolean within(ContextClip first, ContextClip last) { return ordinal() >= first.ordinal() && ordinal() <= last.ordinal(); }
    public boolean detail() { return within(SPRINT_RECOVERY, CAMPFIRE_REST); }
    public boolean social() { return within(WAVE, CAMPFIRE_REST); }
    public boolean inspection() { return within(INSPECT, INSPECT_TREASURE); }
    public boolean fishing() { return within(FISH_CAST, FISH_REEL); }
    public boolean stretch() { return within(STRETCH_SMALL, STRETCH_LARGE); }
    /** Clips the server starts from the surroundings; WARM is checked on its own. */
    public boolean environmental() { return within(FIRE_PAT, SHADE); }
    public boolean seated() { return this == SEAT_ENTER || this == SEAT_EXIT; }

    /** The rpgDetails section of a detail clip, or null for any other clip. */
    public String detailGroup() {
        if (!detail()) return null;
        if (ordinal() < ADJUST_HELMET.ordinal()) return "environment";
        if (ordinal() < CRAFT.ordinal()) return "equipment";
        if (ordinal() < SEAT_ENTER.ordinal()) return "workstations";
        return seated() ? "seats" : "social";
    }

    /** True when any key moves the other arm, so first person draws that hand too. */
    public boolean usesSupportHand() { return support; }
    public boolean twoHandInspection() { return inspection() && support; }

    /**
     * Every component comes back already scaled by the weight, which eases in over the first 15%
     * and out over the last 20%, so sample(duration, v) is the clip's end, at weight 0, that a fade
     * with no clip after it settles to. Variants 0 to 3 reach
     * the keys a little early to a little late and play 12% smaller to 9% larger.
     */
    public Pose sample(double time, int variant) {
        double t = Math.max(0, Math.min(1, time / duration));
        double w = MotionCurve.ease(t / 0.15) * MotionCurve.ease((1 - t) / 0.2);
        double phase = Math.pow(t, 0.85 + 0.1 * variant), size = 0.88 + 0.07 * variant;
        double[] v = new double[9];
        for (int i = 0; i < 9; i++) v[i] = curves[i].at(phase) * size * w;
        return new Pose(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], w);
    }

    /** Eases every component, weight included, from one pose to the other; t is clamped to 0..1. */
    public static Pose blend(Pose from, Pose to, double t) {
        double e = MotionCurve.ease(t);
        return new Pose(mix(from.mainX, to.mainX, e), mix(from.mainY, to.mainY, e), mix(from.mainZ, to.mainZ, e),
                mix(from.otherX, to.otherX, e), mix(from.otherY, to.otherY, e), mix(from.otherZ, to.otherZ, e),
                mix(from.head, to.head, e), mix(from.lean, to.lean, e), mix(from.roll, to.roll, e), mix(from.weight, to.weight, e));
    }

    private static double mix(double from, double to, double e) { return from + (to - from) * e; }

    /**
     * Outward roll that brings the hand to a wall at distance from the body's centre line. The
     * shoulder pivot sits 0.3125 out and the arm's outer face 0.125 beyond it, and the arm is 0.75
     * long, all times scale; a wall within reach of the hanging arm gives 0.
     */
    public static double wallRoll(double distance, double scale) {
        if (scale <= 0) return 0;
        return Math.asin(Math.max(0, Math.min(1, (distance / scale - 0.4375) / 0.75)));
    }

    /** Key rows, in the DetailPoses column order, for the clips neither table keys. */
    private double[][] ownKeys() {
        return switch (this) {
            case FIRE_PAT -> new double[][] {
                    {-0.60, -0.35, 0.20, -0.50, 0.35, -0.20, 0.25, 0.08, 0},
                    {-0.95, -0.55, 0.35, -0.30, 0.25, -0.10, 0.35, 0.12, 0.03},
                    {-0.35, -0.30, 0.15, -0.90, 0.55, -0.35, 0.30, 0.14, -0.03},
                    {-0.20, -0.10, 0.05, -0.15, 0.10, -0.05, 0.10, 0.04, 0}
            };
            case FREEZE_RUB -> new double[][] {
                    {-0.70, -0.50, 0.25, -0.70, 0.50, -0.25, 0.10, 0.06, 0},
                    {-1.05, -0.75, 0.40, -0.95, 0.70, -0.35, 0.15, 0.10, 0.02},
                    {-0.95, -0.65, 0.30, -1.05, 0.80, -0.40, 0.15, 0.10, -0.02},
                    {-0.40, -0.30, 0.12, -0.35, 0.25, -0.10, 0.05, 0.03, 0}
            };
            case NETHER_SWEAT -> new double[][] {
                    {-1.20, -0.30, 0.20, 0, 0, 0, -0.05, 0, 0},
                    {-2.20, -0.55, 0.35, 0, 0, 0, -0.15, -0.04, 0.02},
                    {-2.10, 0.20, 0.15, 0, 0, 0, -0.10, -0.02, -0.02},
                    {-0.70, 0, 0.05, 0, 0, 0, 0, 0, 0}
            };
            case END_CHILL -> new double[][] {
                    {-0.50, -0.45, 0.20, -0.45, 0.45, -0.20, -0.10, 0.02, 0},
                    {-0.80, -0.70, 0.35, -0.80, 0.70, -0.35, -0.20, 0.04, 0.03},
                    {-0.75, -0.65, 0.30, -0.75, 0.65, -0.30, -0.05, 0.04, -0.03},
                    {-0.25, -0.20, 0.08, -0.25, 0.20, -0.08, 0, 0.01, 0}
            };
            // Both arms flick outward while the body rolls from side to side.
            case SHAKE -> new double[][] {
                    {-0.30, 0, 0.45, -0.30, 0, -0.45, 0.05, 0.04, 0.06},
                    {-0.20, 0, 0.70, -0.20, 0, -0.70, -0.05, 0.06, -0.08},
                    {-0.35, 0, 0.55, -0.35, 0, -0.55, 0.08, 0.05, 0.07},
                    {-0.10, 0, 0.15, -0.10, 0, -0.15, 0, 0.01, 0}
            };
            case SHADE -> new double[][] {
                    {-1.60, -0.30, 0.10, 0, 0, 0, -0.10, 0, 0},
                    {-2.40, -0.70, 0.30, 0, 0, 0, -0.25, -0.03, 0},
                    {-2.35, -0.65, 0.28, 0, 0, 0, -0.20, -0.03, 0.01},
                    {-0.90, -0.20, 0.10, 0, 0, 0, -0.05, 0, 0}
            };
            case WARM -> new double[][] {
                    {-0.70, -0.15, 0.05, -0.70, 0.15, -0.05, 0.15, 0.04, 0},
                    {-1.20, -0.25, 0.10, -1.20, 0.25, -0.10, 0.25, 0.08, 0},
                    {-1.15, -0.10, 0.05, -1.25, 0.10, -0.05, 0.22, 0.08, 0.01},
                    {-0.90, -0.10, 0.05, -0.90, 0.10, -0.05, 0.18, 0.05, 0}
            };
            // The bracing arm's roll is replaced by wallRoll when drawn; the other arm stays free.
            case WALL -> new double[][] {
                    {-0.20, 0, 0.30, 0, 0, 0, 0, 0, 0.02},
                    {-0.25, 0, 0.45, 0, 0, 0, 0.04, 0, 0.04},
                    {-0.25, 0, 0.45, 0, 0, 0, 0.02, 0, 0.04},
                    {-0.10, 0, 0.20, 0, 0, 0, 0, 0, 0.01}
            };
            case PROTECT -> new double[][] {
                    {-0.60, -0.20, 0.10, -0.40, 0.30, -0.10, 0.05, 0.05, 0},
                    {-1.00, -0.35, 0.15, -0.75, 0.50, -0.20, 0.10, 0.10, 0},
                    {-0.95, -0.30, 0.12, -0.70, 0.45, -0.18, 0.08, 0.09, 0.01},
                    {-0.40, -0.10, 0.05, -0.25, 0.15, -0.05, 0.02, 0.03, 0}
            };
            case BALANCE -> new double[][] {
                    {-0.20, 0, 0.90, -0.20, 0, -0.90, 0.15, 0.10, 0.08},
                    {-0.40, 0, 1.30, -0.10, 0, -1.10, 0.25, 0.15, -0.10},
                    {-0.10, 0, 1.05, -0.35, 0, -1.30, 0.20, 0.12, 0.08},
                    {0, 0, 0.30, 0, 0, -0.30, 0.05, 0.03, 0}
            };
            case FLINCH -> new double[][] {
                    {-1.40, -0.40, 0.20, -0.60, 0.20, -0.15, 0.25, 0.10, 0.03},
                    {-1.90, -0.60, 0.30, -0.90, 0.35, -0.25, 0.35, 0.16, 0.05},
                    {-1.20, -0.35, 0.20, -0.50, 0.20, -0.12, 0.20, 0.08, 0.02},
                    {-0.30, -0.10, 0.05, -0.10, 0.05, -0.03, 0.05, 0.02, 0}
            };
            case CATCH -> new double[][] {
                    {-1.10, 0.10, 0, 0, 0, 0, 0.15, 0.04, 0},
                    {-1.55, -0.20, 0.10, 0, 0, 0, 0.25, 0.08, 0},
                    {-0.90, -0.45, 0.25, 0, 0, 0, 0.18, 0.05, 0},
                    {-0.30, -0.15, 0.08, 0, 0, 0, 0.05, 0.01, 0}
            };
            case POCKETS -> new double[][] {
                    {-0.25, -0.10, 0.15, -0.25, 0.10, -0.15, 0.30, 0.05, 0},
                    {-0.45, -0.30, 0.30, -0.15, 0.15, -0.20, 0.45, 0.08, 0.03},
                    {-0.15, -0.15, 0.20, -0.45, 0.30, -0.30, 0.40, 0.08, -0.03},
                    {-0.05, 0, 0.05, -0.05, 0, -0.05, 0.10, 0.02, 0}
            };
            case BRUSH -> new double[][] {
                    {-0.80, -0.50, 0.20, 0, 0, 0, 0.25, 0.06, 0},
                    {-1.20, -0.80, 0.30, 0, 0, 0, 0.35, 0.10, -0.03},
                    {-0.60, -0.30, 0.15, 0, 0, 0, 0.30, 0.10, 0.03},
                    {-0.20, -0.10, 0.05, 0, 0, 0, 0.08, 0.02, 0}
            };
            // Stretches lean back (negative lean); ContextAnimations bends the legs of the medium
            // and large ones from lean and roll.
            case STRETCH_SMALL -> new double[][] {
                    {-0.60, 0, 0.15, -0.60, 0, -0.15, -0.10, -0.03, 0},
                    {-1.20, 0, 0.25, -1.20, 0, -0.25, -0.25, -0.06, 0.03},
                    {-1.00, 0, 0.20, -1.00, 0, -0.20, -0.15, -0.04, -0.03},
                    {-0.30, 0, 0.05, -0.30, 0, -0.05, 0, 0, 0}
            };
            case STRETCH_MEDIUM -> new double[][] {
                    {-1.40, 0, 0.20, -1.40, 0, -0.20, -0.15, -0.08, 0},
                    {-2.70, 0, 0.35, -2.70, 0, -0.35, -0.35, -0.15, 0.08},
                    {-2.60, 0, 0.30, -2.60, 0, -0.30, -0.30, -0.12, -0.08},
                    {-0.80, 0, 0.10, -0.80, 0, -0.10, -0.05, -0.02, 0}
            };
            // The large stretch ends bent forward, reaching toward the toes.
            case STRETCH_LARGE -> new double[][] {
                    {-2.00, 0, 0.25, -2.00, 0, -0.25, -0.25, -0.12, 0},
                    {-2.95, 0, 0.15, -2.95, 0, -0.15, -0.40, -0.20, 0.15},
                    {-2.90, 0, 0.15, -2.90, 0, -0.15, -0.35, -0.18, -0.15},
                    {-1.10, 0, 0.10, -1.10, 0, -0.10, 0.10, 0.20, 0}
            };
            // Fishing keys the rod arm; only the bite and the reel bring the other hand in.
            case FISH_CAST -> new double[][] {
                    {-2.00, 0.10, 0.05, 0, 0, 0, -0.10, -0.05, 0},
                    {-2.60, 0.15, 0.10, 0, 0, 0, -0.15, -0.08, 0},
                    {-0.90, -0.10, 0, 0, 0, 0, 0.10, 0.10, 0},
                    {-0.70, 0, 0, 0, 0, 0, 0.05, 0.04, 0}
            };
            case FISH_WAIT -> new double[][] {
                    {-0.70, 0, 0.05, 0, 0, 0, 0.05, 0.02, 0},
                    {-0.75, -0.05, 0.08, 0, 0, 0, 0.08, 0.03, 0.01},
                    {-0.65, 0.05, 0.05, 0, 0, 0, 0.04, 0.02, -0.01},
                    {-0.70, 0, 0.05, 0, 0, 0, 0.05, 0.02, 0}
            };
            case FISH_BITE -> new double[][] {
                    {-0.80, 0, 0.05, -0.30, 0.20, -0.10, 0.10, 0.04, 0},
                    {-1.60, 0, 0.10, -0.70, 0.35, -0.15, 0, -0.08, 0},
                    {-1.40, 0, 0.08, -0.60, 0.30, -0.12, 0.02, -0.05, 0.02},
                    {-0.90, 0, 0.05, -0.40, 0.20, -0.10, 0.05, 0, 0}
            };
            case FISH_REEL -> new double[][] {
                    {-0.90, 0, 0.05, -0.70, 0.40, -0.10, 0.10, 0.04, 0},
                    {-1.10, -0.05, 0.08, -0.95, 0.55, -0.20, 0.12, 0.05, 0.01},
                    {-1.00, 0.05, 0.05, -0.60, 0.35, -0.05, 0.10, 0.04, -0.01},
                    {-0.60, 0, 0.03, -0.30, 0.20, -0.05, 0.05, 0.02, 0}
            };
            // The plain inspection is one-handed, like the single-tool styles.
            case INSPECT -> new double[][] {
                    {-0.95, -0.20, 0.10, 0, 0, 0, 0.10, 0, 0},
                    {-1.40, -0.35, 0.30, 0, 0, 0, 0.14, 0.02, 0},
                    {-1.35, 0.30, -0.25, 0, 0, 0, 0.10, 0.02, 0.02},
                    {-0.60, 0, 0.06, 0, 0, 0, 0.04, 0, 0}
            };
            default -> throw new IllegalArgumentException("Keyed by a pose table: " + this);
        };
    }
}
