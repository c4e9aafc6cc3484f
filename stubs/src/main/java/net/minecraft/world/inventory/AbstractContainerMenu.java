/** Stand-in for Minecraft's AbstractContainerMenu: an open container screen's server side. */
package net.minecraft.world.inventory;

public abstract class AbstractContainerMenu {
}
