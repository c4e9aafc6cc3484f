/** Stand-in for Minecraft's DataComponents: the stack components the stand-ins read. */
package net.minecraft.core.component;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public final class DataComponents {
    /** The slot the item can be worn in. */
    public static final DataComponentType<EquipmentSlot> EQUIPPABLE = new DataComponentType<>("equippable");
    /** Enchantment id to level. */
    public static final DataComponentType<Map<String, Integer>> ENCHANTMENTS = new DataComponentType<>("enchantments");
    public static final DataComponentType<List<ItemStack>> CHARGED_PROJECTILES = new DataComponentType<>("charged_projectiles");

    private DataComponents() {
    }
}
