/** Stand-in for Minecraft's InventoryMenu: the player's own inventory, open when no other menu is. */
package net.minecraft.world.inventory;

public class InventoryMenu extends AbstractContainerMenu {
}
