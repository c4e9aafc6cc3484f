/*
 * Supplies the keyframe tables for the inspection styles of ContextClip. Each style is four keys,
 * and each key is a row of nine numbers. Every call builds a new array, so a caller may change the
 * result without affecting later calls. The three gear-like styles share one shape from
 * presentation and differ only in two numbers. Any clip that is not an inspection style is
 * rejected.
 */
package dev.melmelin.rpganimation.animation;

final class InspectionPoses {
    private InspectionPoses() {
    }

    /**
     * In the hand-written tables the fourth to sixth columns stay zero, except in the two special
     * styles.
     */
    static double[][] keys(ContextClip clip) {
        return switch (clip) {
            case INSPECT_SWORD -> new double[][]{
                {-1.0, -0.2, 0.15, 0, 0, 0, 0.08, 0, 0},
                {-1.65, -0.3, 0.25, 0, 0, 0, -0.12, 0, 0},
                {-1.35, 0.25, -0.2, 0, 0, 0, 0.18, 0.02, 0.02},
                {-0.65, 0, 0.08, 0, 0, 0, 0.04, 0, 0}};
            case INSPECT_AXE -> new double[][]{
                {-0.9, -0.25, 0.15, 0, 0, 0, 0.1, 0, 0},
                {-1.4, -0.5, 0.35, 0, 0, 0, 0.15, 0.02, -0.02},
                {-1.6, 0.3, -0.3, 0, 0, 0, -0.06, 0, 0.02},
                {-0.6, -0.1, 0.08, 0, 0, 0, 0.03, 0, 0}};
            case INSPECT_PICKAXE -> new double[][]{
                {-1.0, -0.15, 0.1, 0, 0, 0, 0.1, 0, 0},
                {-1.5, -0.4, 0.5, 0, 0, 0, 0.05, 0, -0.02},
                {-1.45, 0.4, -0.4, 0, 0, 0, 0.12, 0.02, 0.02},
                {-0.6, 0, 0.1, 0, 0, 0, 0.04, 0, 0}};
            case INSPECT_SHOVEL -> new double[][]{
                {-0.9, -0.1, 0.12, 0, 0, 0, 0.12, 0, 0},
                {-1.35, -0.2, 0.2, 0, 0, 0, 0.2, 0.03, 0},
                {-1.55, 0.2, -0.25, 0, 0, 0, -0.08, 0, 0},
                {-0.6, 0, 0.05, 0, 0, 0, 0.04, 0, 0}};
            case INSPECT_HOE -> new double[][]{
                {-0.85, -0.25, 0.2, 0, 0, 0, 0.08, 0, 0},
                {-1.45, -0.45, 0.35, 0, 0, 0, 0.16, 0.02, 0},
                {-1.25, 0.35, -0.45, 0, 0, 0, 0.08, 0, 0.03},
                {-0.6, 0, 0.1, 0, 0, 0, 0.03, 0, 0}};
            case INSPECT_SPECIAL_SWORD -> new double[][]{
                {-1.5, -0.3, 0.25, 0, 0, 0, 0.23, 0.02, 0},
                {-1.85, -0.2, 0.1, 0, 0, 0, -0.25, -0.02, -0.015},
                {-1.25, 0.45, -0.5, -0.25, 0.15, -0.1, 0.12, 0.04, 0.045},
                {-0.9, -0.3, 0.3, -0.1, 0, 0, 0.06, 0, -0.02}};
            case INSPECT_SPECIAL_TOOL -> new double[][]{
                {-1.2, -0.25, 0.2, -0.7, 0.3, -0.2, 0.12, 0.02, 0},
                {-1.6, -0.3, 0.35, -1.2, 0.45, -0.3, 0.02, 0, 0},
                {-1.4, 0.25, -0.3, -0.6, 0.15, -0.1, 0.15, 0.02, 0.02},
                {-0.7, -0.1, 0.08, -0.3, 0.1, -0.08, 0.04, 0, 0}};
            case INSPECT_GEAR -> presentation(-1.25, 0.12);
            case INSPECT_SPECIAL_GEAR -> presentation(-1.5, 0.18);
            case INSPECT_TREASURE -> presentation(-1.65, -0.06);
            // Non-inspection clips fail fast here instead of returning an empty or partial table.
            default -> throw new IllegalArgumentException("Not an inspection style: " + clip);
        };
    }

    /**
     * The middle two keys hold column 0 at lift, column 3 at lift + 0.05 and column 6 at look. For
     * example, presentation(-1.25, 0.12) gives -1.25, -1.2 and 0.12 in both of those rows.
     */
    private static double[][] presentation(double lift, double look) {
        return new double[][]{{-0.9, -0.35, 0.28, -0.85, 0.35, -0.28, 0.1, 0.02, 0},
            {lift, -0.45, 0.38, lift + 0.05, 0.45, -0.38, look, 0.02, 0},
            {lift, -0.42, 0.35, lift + 0.05, 0.42, -0.35, look, 0.02, 0.008},
            {-0.7, -0.2, 0.16, -0.65, 0.2, -0.16, 0.05, 0, 0}};
    }
}
