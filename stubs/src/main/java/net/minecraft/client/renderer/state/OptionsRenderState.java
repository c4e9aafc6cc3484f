/** Stand-in for Minecraft's OptionsRenderState: the client options as extracted for one frame. */
package net.minecraft.client.renderer.state;

import net.minecraft.client.CameraType;

public class OptionsRenderState {
    public CameraType cameraType = CameraType.FIRST_PERSON;
}
