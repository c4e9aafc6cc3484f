/** Stand-in for Minecraft's Camera: the view position and rotation, placed at the camera entity's eyes. */
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
    private static final double NEAR = 0.05;
    private Vec3 position = Vec3.ZERO;
    private float xRot;
    private float yRot;
    private final Quaternionf rotation = new Quaternionf();
    private final Vector3f forwards = new Vector3f();
    private final Vector3f up = new Vector3f();
    private final Vector3f right = new Vector3f();

    public Camera() {
        setRotation(0, 0, 0);
    }

    /** Places the camera at the camera entity's eyes, looking where the entity looks. */
    public void alignWithEntity(float partialTick) {
        Entity entity = Minecraft.getInstance().getCameraEntity();
        if (entity == null) return;
        setRotation(entity.getYRot(), entity.getXRot(), 0.0f);
        setPosition(entity.getEyePosition(partialTick));
    }

    protected void setPosition(Vec3 pos) {
        position = pos;
    }

    /** Yaw 0 looks toward +Z and positive pitch looks down, in degrees. */
    protected void setRotation(float yaw, float pitch, float roll) {
        yRot = yaw;
        xRot = pitch;
        rotation.rotationYXZ((float) Math.PI - (float) Math.toRadians(yaw), (float) -Math.toRadians(pitch),
            (float) -Math.toRadians(roll));
        rotation.transform(0, 0, -1, forwards);
        rotation.transform(0, 1, 0, up);
        rotation.transform(1, 0, 0, right);
    }

    public Vec3 position() {
        return position;
    }

    /** The older name of position(), still read by the mod's pose package. */
    public Vec3 getPosition() {
        return position;
    }

    public float xRot() {
        return xRot;
    }

    public float yRot() {
        return yRot;
    }

    public Quaternionf rotation() {
        return rotation;
    }

    public float getCameraEntityPartialTicks(DeltaTracker deltaTracker) {
        return deltaTracker.getGameTimeDeltaPartialTick(true);
    }

    /** The near clipping plane for a vertical field of view in degrees, relative to the camera. */
    public NearPlane getNearPlane(float fov) {
        Window size = Minecraft.getInstance().getWindow();
        double aspect = (double) size.getGuiScaledWidth() / size.getGuiScaledHeight();
        double halfHeight = Math.tan(Math.toRadians(fov) / 2.0) * NEAR;
        return new NearPlane(vec(forwards).scale(NEAR), vec(right).scale(halfHeight * aspect), vec(up).scale(halfHeight));
    }

    private static Vec3 vec(Vector3f v) {
        return new Vec3(v.x, v.y, v.z);
    }

    /** x runs from the left edge (-1) to the right edge (1), y from the bottom (-1) to the top (1). */
    public record NearPlane(Vec3 center, Vec3 right, Vec3 up) {
        public Vec3 getPointOnPlane(float x, float y) {
            return center.add(right.scale(x)).add(up.scale(y));
        }
    }
}
