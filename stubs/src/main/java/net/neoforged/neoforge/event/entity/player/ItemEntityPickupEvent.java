/** Stand-in for NeoForge's ItemEntityPickupEvent: a player touched an item entity; Post says how much was taken. */
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;

public abstract class ItemEntityPickupEvent extends Event {
    private final Player player;

    protected ItemEntityPickupEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    /** The original stack is the item entity's before the pickup, the current one what is left on the ground. */
    public static class Post extends ItemEntityPickupEvent {
        private final ItemStack originalStack;
        private final ItemStack currentStack;

        public Post(Player player, ItemStack originalStack, ItemStack currentStack) {
            super(player);
            this.originalStack = originalStack;
            this.currentStack = currentStack;
        }

        public ItemStack getOriginalStack() {
            return originalStack;
        }

        public ItemStack getCurrentStack() {
            return currentStack;
        }
    }
}
