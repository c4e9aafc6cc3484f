/*
 * Places a body climbing into bed relative to the bed's position, driven by BedEntrySequence
 * frames. The hip path moves from the origin to a braced point beside the mattress, then onto a
 * hip target set back from the bed position. Yaw turns from the initial heading toward the entry
 * direction, then to sleepAngle + 270. Leg, arm and head angles come from the same frame, and
 * sample returns only the transform.
 */
package dev.melmelin.rpganimation.animation;

public final class BedGeometry {
    private BedGeometry() {}

    public record Point(double x, double y, double z) {
        public Point add(double dx, double dy, double dz) { return new Point(x + dx, y + dy, z + dz); }
        public Point lerp(Point other, double t) {
            return new Point(x + (other.x - x) * t, y + (other.y - y) * t, z + (other.z - z) * t);
        }
    }

    public record Transform(double x, double y, double z, double yaw, double tilt) {}
    public record Scene(Transform transform, Point hip, Point eye, double leadLeg, double trailLeg,
                        double arm, double head, double leftArm) {}

    public static final double MODEL_SCALE = 0.9375, HIP = 0.7509999999999999;

    /**
     * Wraps to [-180, 180). Java's % keeps the sign, so from 350 to 10 gives -340 % 360 = -340,
     * plus 360 = 20.
     */
    public static double angleDelta(double from, double to) {
        double delta = (to - from) % 360;
        if (delta < -180) delta += 360;
        else if (delta >= 180) delta -= 360;
        return delta;
    }

    /**
     * Clamping keeps Math.acos from returning NaN when a height-to-limb ratio slips just outside
     * [-1, 1].
     */
    private static double acos(double value) { return Math.acos(Math.max(-1, Math.min(1, value))); }

    public static Transform sample(double ox, double oy, double oz, double bx, double by, double bz,
                                   double initialYaw, double sleepAngle, int dx, int dz,
                                   double eyeHeight, double scale, double time) {
        return scene(ox, oy, oz, bx, by, bz, initialYaw, sleepAngle, dx, dz, eyeHeight, scale, time).transform();
    }

    public static Scene scene(double ox, double oy, double oz, double bx, double by, double bz,
                              double initialYaw, double sleepAngle, int dx, int dz,
                              double eyeHeight, double scale, double time) {
        var frame = BedEntrySequence.sample(time);
        double model = MODEL_SCALE * scale;
        double hip = MODEL_SCALE * HIP * scale;
        double upperArm = 10 * model / 16;
        double limb = 12 * model / 16;
        double mattress = by - 1 / 8.0;
        double pelvicInset = eyeHeight - 0.1;
        // The hip target sits at bed height, moved back against the (dx, dz) direction by
        // pelvicInset - hip.
        Point hipTarget = new Point(bx - dx * (pelvicInset - hip), by, bz - dz * (pelvicInset - hip));

        double nx = ox - hipTarget.x, nz = oz - hipTarget.z;
        double len = Math.hypot(nx, nz);
        // If the origin is already at the target, the direction is undefined, so it falls back to
        // -dx, -dz.
        if (len < 0.001) { nx = -dx; nz = -dz; } else { nx /= len; nz /= len; }

        // atan2(nx, nz) measures the heading from the +z axis, in degrees.
        double entry = Math.toDegrees(Math.atan2(nx, nz));
        double bodyYaw = (180 - initialYaw) + angleDelta(180 - initialYaw, entry) * frame.turn();
        // Applied after the turn, so seat then rotates the already-turned yaw toward sleepAngle +
        // 270.
        bodyYaw += angleDelta(bodyYaw, sleepAngle + 270) * frame.seat();

        // Frozen at tick 54, so the braced point and arm angles stop changing once the support
        // phase ends.
        var brace = BedEntrySequence.sample(Math.min(54, time));
        double braceAngle = brace.supportAngle();
        double braceReach = -0.12 + upperArm * Math.sin(brace.tilt()) + upperArm * Math.sin(braceAngle);
        Point braced = new Point(
                hipTarget.x - nx * braceReach,
                mattress - upperArm * Math.cos(brace.tilt()) + upperArm * Math.cos(braceAngle),
                hipTarget.z - nz * braceReach);
        // Two lerps in order: from the origin at hip height toward the braced point by approach,
        // then toward hipTarget by seat.
        Point center = new Point(ox, oy + hip, oz).lerp(braced, frame.approach()).lerp(hipTarget, frame.seat());
        double yawRad = Math.toRadians(bodyYaw);
        double tilt = frame.tilt();

        // Removes the hip offset along the tilted spine, so the transform gives the pivot point
        // relative to the bed rather than the hip.
        Transform transform = new Transform(
                center.x - bx - hip * Math.sin(tilt) * Math.sin(yawRad),
                center.y - by - hip * Math.cos(tilt),
                center.z - bz - hip * Math.sin(tilt) * Math.cos(yawRad),
                bodyYaw, tilt);

        // The leg angle comes from hip height over leg length. For example, a height equal to limb
        // gives acos(1) = 0, a straight leg.
        double standing = acos((center.y - oy) / limb);
        double laying = mattress + 1 / 8.0 * frame.recline();
        double raised = acos((center.y - laying) / limb);
        // Each leg takes only one sign of stride: positive stride pushes the lead leg, negative
        // stride pushes the trail leg.
        double lead = -(standing + (raised - standing) * frame.leadLift()) - Math.max(0, frame.stride());
        double trail = (standing + (-raised - standing) * frame.trailLift()) + Math.max(0, -frame.stride());
        double supportSwing = (brace.tilt() + braceAngle) * frame.support();
        double headPitch = -0.32 * frame.support();

        Point eye = center.add(
                (eyeHeight - hip) * Math.sin(tilt) * Math.sin(yawRad),
                (eyeHeight - hip) * Math.cos(tilt),
                (eyeHeight - hip) * Math.sin(tilt) * Math.cos(yawRad));
        // The same supportSwing is passed as both arm and leftArm.
        return new Scene(transform, center, eye, tilt + lead, tilt + trail, supportSwing, headPitch, supportSwing);
    }
}
