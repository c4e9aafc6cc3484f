/** Stand-in for NeoForge's PlayerEnchantItemEvent: a player enchanted an item at a table. */
package net.neoforged.neoforge.event.entity.player;

import java.util.List;

import net.minecraft.world.entity.player.Player;

public class PlayerEnchantItemEvent extends PlayerEvent {
    private final List<?> enchantments;

    public PlayerEnchantItemEvent(Player player, List<?> enchantments) {
        super(player);
        this.enchantments = enchantments;
    }

    public List<?> getEnchantments() {
        return enchantments;
    }
}
