/** Stand-in for Minecraft's Item: per-item properties as plain fields. */
package net.minecraft.world.item;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.tags.TagKey;
import net.neoforged.neoforge.common.ItemAbility;

public class Item {
    public ItemUseAnimation useAnimation = ItemUseAnimation.NONE;
    public Rarity rarity = Rarity.COMMON;
    public final Set<TagKey<Item>> tags = new HashSet<>();
    public final Set<ItemAbility> abilities = new HashSet<>();
}
