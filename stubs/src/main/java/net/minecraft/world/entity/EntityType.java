/** Stand-in for Minecraft's EntityType: registered in BuiltInRegistries.ENTITY_TYPE under its id. */
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.entity.projectile.FishingHook;

public final class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = register("player");
    public static final EntityType<FishingHook> FISHING_BOBBER = register("fishing_bobber");
    public static final EntityType<FireworkRocketEntity> FIREWORK_ROCKET = register("firework_rocket");
    public static final EntityType<ItemEntity> ITEM = register("item");

    /**
     * Registers a bare type, unlike Minecraft, which builds each type with its factory, size and
     * category.
     */
    public static <T extends Entity> EntityType<T> register(String name) {
        return BuiltInRegistries.ENTITY_TYPE.register(Identifier.fromNamespaceAndPath("minecraft", name), new EntityType<>());
    }
}
