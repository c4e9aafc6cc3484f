/** Stand-in for Minecraft's SwingAnimation item component: the kind of swing and its length in ticks. */
package net.minecraft.world.item.component;

public record SwingAnimation(SwingAnimationType type, int duration) {
}
