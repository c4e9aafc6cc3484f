/** Stand-in for Minecraft's WalkAnimationState: how far the legs have swung and how fast. */
package net.minecraft.world.entity;

import net.minecraft.util.Mth;

public class WalkAnimationState {
    public float speedOld;
    public float speed;
    public float position;

    public float speed(float partialTick) {
        return Mth.lerp(partialTick, speedOld, speed);
    }

    public float position(float partialTick) {
        return position - speed * (1.0F - partialTick);
    }
}
