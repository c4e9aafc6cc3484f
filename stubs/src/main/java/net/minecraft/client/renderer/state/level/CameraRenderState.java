/** Stand-in for Minecraft's CameraRenderState: the camera as extracted for one frame. */
package net.minecraft.client.renderer.state.level;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public class CameraRenderState {
    public Vec3 pos = Vec3.ZERO;
    public float cameraEntityPartialTicks;
    /** Rotates world directions into view space. */
    public Matrix4f viewRotationMatrix = new Matrix4f();
}
