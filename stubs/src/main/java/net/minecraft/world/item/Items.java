/** Stand-in for Minecraft's Items: the items the mod names, registered under their ids. */
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Items {
    public static final Item AIR = register("air", new Item());
    public static final Item WRITABLE_BOOK = register("writable_book", new Item());
    public static final Item WRITTEN_BOOK = register("written_book", new Item());

    private Items() {
    }

    public static <T extends Item> T register(String name, T item) {
        return BuiltInRegistries.ITEM.register(Identifier.fromNamespaceAndPath("minecraft", name), item);
    }
}
