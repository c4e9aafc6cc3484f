/*
 * Picks the inspect animation clip for an item stack. An item counts as special if it carries the
 * mod's tag, is enchanted, is rare or epic, or is a vanilla item whose path starts with
 * netherite_. The item's kind is then matched in a fixed order: block items, swords, axes,
 * pickaxes, shovels, hoes, then equippable items. Anything else gets the treasure clip if special,
 * or plain inspect.
 */
package dev.melmelin.rpganimation;

import dev.melmelin.rpganimation.animation.ContextClip;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;

final class ItemInspection {
    /**
     * Data packs can add items to this tag to mark them special regardless of rarity or
     * enchantment.
     */
    private static final TagKey<Item> SPECIAL = TagKey.create(Registries.ITEM,
            Identifier.fromNamespaceAndPath("rpg_animation", "special_inspection"));

    private ItemInspection() {}

    static ContextClip style(ItemStack item) {
        Identifier id = BuiltInRegistries.ITEM.getKey(item.getItem());
        boolean special = item.is(SPECIAL) || item.isEnchanted()
                || item.getRarity() == Rarity.RARE || item.getRarity() == Rarity.EPIC
                || id.getNamespace().equals("minecraft") && id.getPath().startsWith("netherite_");
        // Block items get plain INSPECT even when special, because this check comes first.
        if (item.getItem() instanceof BlockItem) return ContextClip.INSPECT;
        // An item in several tags gets the clip of the first match in this order.
        if (item.is(ItemTags.SWORDS)) return special ? ContextClip.INSPECT_SPECIAL_SWORD : ContextClip.INSPECT_SWORD;
        if (item.is(ItemTags.AXES)) return special ? ContextClip.INSPECT_SPECIAL_TOOL : ContextClip.INSPECT_AXE;
        if (item.is(ItemTags.PICKAXES)) return special ? ContextClip.INSPECT_SPECIAL_TOOL : ContextClip.INSPECT_PICKAXE;
        if (item.is(ItemTags.SHOVELS)) return special ? ContextClip.INSPECT_SPECIAL_TOOL : ContextClip.INSPECT_SHOVEL;
        if (item.is(ItemTags.HOES)) return special ? ContextClip.INSPECT_SPECIAL_TOOL : ContextClip.INSPECT_HOE;
        if (item.has(DataComponents.EQUIPPABLE)) return special ? ContextClip.INSPECT_SPECIAL_GEAR : ContextClip.INSPECT_GEAR;
        return special ? ContextClip.INSPECT_TREASURE : ContextClip.INSPECT;
    }
}
