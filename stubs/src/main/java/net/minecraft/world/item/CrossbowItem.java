/** Stand-in for Minecraft's CrossbowItem. */
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.core.component.DataComponents;

public class CrossbowItem extends Item {
    public static boolean isCharged(ItemStack stack) {
        // Expects a list, not the game's ChargedProjectiles.
        Object projectiles = stack.components.get(DataComponents.CHARGED_PROJECTILES);
        return projectiles instanceof List<?> list && !list.isEmpty();
    }
}
