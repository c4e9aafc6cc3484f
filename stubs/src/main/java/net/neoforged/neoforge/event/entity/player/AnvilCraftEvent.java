/** Stand-in for NeoForge's AnvilCraftEvent: a player took an anvil's result. */
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AnvilCraftEvent extends PlayerEvent {
    protected AnvilCraftEvent(Player player) {
        super(player);
    }

    public static class Post extends AnvilCraftEvent {
        private final ItemStack output;

        public Post(Player player, ItemStack output) {
            super(player);
            this.output = output;
        }

        public ItemStack getOutput() {
            return output;
        }
    }
}
