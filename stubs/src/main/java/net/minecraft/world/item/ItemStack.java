/** Stand-in for Minecraft's ItemStack: an item, a count and a component map. */
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.neoforged.neoforge.common.ItemAbility;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);
    private final Item item;
    public int count;
    /**
     * Only components put on this stack live here. The game's stack also reports its item's
     * default components, so has and get see fewer here.
     */
    public final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.item == b.item && (a.isEmpty() && b.isEmpty() || a.components.equals(b.components));
    }

    public boolean isEmpty() {
        return item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void shrink(int amount) {
        count -= amount;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(TagKey<Item> tag) {
        return getItem().tags.contains(tag);
    }

    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    public boolean isEnchanted() {
        Object enchantments = components.get(DataComponents.ENCHANTMENTS);
        return enchantments instanceof Map<?, ?> map && !map.isEmpty();
    }

    /** The item's rarity, raised one step (to at least rare) when enchanted. */
    public Rarity getRarity() {
        // Reads the item's field, where the game reads the stack's rarity component, which one
        // stack can change.
        Rarity base = getItem().rarity;
        if (!isEnchanted()) {
            return base;
        }
        return base == Rarity.EPIC || base == Rarity.RARE ? Rarity.EPIC : Rarity.RARE;
    }

    public ItemUseAnimation getUseAnimation() {
        return getItem().useAnimation;
    }

    public boolean canPerformAction(ItemAbility ability) {
        return getItem().abilities.contains(ability);
    }

    @Override
    public String toString() {
        return getCount() + " " + BuiltInRegistries.ITEM.getKey(getItem());
    }
}
