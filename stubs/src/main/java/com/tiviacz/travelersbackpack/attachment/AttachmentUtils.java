/** Stand-in for Traveler's Backpack's AttachmentUtils, written from the mod's callers only: the backpack each player wears. */
package com.tiviacz.travelersbackpack.attachment;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class AttachmentUtils {
    public static final Map<Player, ItemStack> WEARING = new HashMap<>();

    private AttachmentUtils() {}

    public static ItemStack getWearingBackpack(Player player) {
        return WEARING.getOrDefault(player, ItemStack.EMPTY);
    }
}
