package dev.melmelin.rpganimation.animation;

/** Turns model-part offsets about the hip, so a bending torso keeps its limbs attached. */
public final class HipBend {
    private HipBend() {}

    public record Point(double y, double z) {}

    /**
     * Rotates the offset by angle about the x axis, as a part's xRot turns it. Model space has y
     * down and forward at -z, so a positive lean carries a point above the hip forward: (-12, 0)
     * at 0.5 gives about (-10.5, -5.8).
     */
    public static Point rotate(double y, double z, double angle) {
        double cos = Math.cos(angle), sin = Math.sin(angle);
        return new Point(y * cos - z * sin, y * sin + z * cos);
    }
}
