/** Stand-in for Minecraft's SwingAnimationType. */
package net.minecraft.world.item.component;

public enum SwingAnimationType { NONE, WHACK, STAB }
