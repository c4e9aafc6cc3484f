/** Stand-in for Minecraft's FirstPersonHandsAndItemsRenderState: the first-person hand heights and view sway. */
package net.minecraft.client.renderer.state.level;

public class FirstPersonHandsAndItemsRenderState {
    public boolean isScoping;
    public float mainHandHeight = 1.0f;
    public float oldMainHandHeight = 1.0f;
    public float offHandHeight = 1.0f;
    public float oldOffHandHeight = 1.0f;
    public float mainHandSwapScale = 1.0f;
    public float offHandSwapScale = 1.0f;
    public float viewXRot;
    public float viewYRot;
    public float xBob;
    public float yBob;
}
