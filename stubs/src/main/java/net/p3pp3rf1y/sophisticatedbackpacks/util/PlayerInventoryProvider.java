/** Stand-in for Sophisticated Backpacks' PlayerInventoryProvider, written from the mod's callers only: finds the backpack a player wears and that is rendered on them. */
package net.p3pp3rf1y.sophisticatedbackpacks.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class PlayerInventoryProvider {
    private static final PlayerInventoryProvider INSTANCE = new PlayerInventoryProvider();

    /** The backpack each player wears. */
    public final Map<Player, ItemStack> worn = new HashMap<>();

    public static PlayerInventoryProvider get() {
        return INSTANCE;
    }

    public Optional<RenderInfo> getBackpackFromRendered(Player player, boolean includeHidden) {
        ItemStack backpack = worn.getOrDefault(player, ItemStack.EMPTY);
        return backpack.isEmpty() ? Optional.empty() : Optional.of(new RenderInfo(backpack));
    }

    public static class RenderInfo {
        private final ItemStack backpack;

        public RenderInfo(ItemStack backpack) {
            this.backpack = backpack;
        }

        public ItemStack getBackpack() {
            return backpack;
        }
    }
}
