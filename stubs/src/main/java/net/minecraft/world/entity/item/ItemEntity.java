/** Stand-in for Minecraft's ItemEntity: a thrown item lying in the level. */
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    public ItemEntity(Level level, double x, double y, double z) {
        super(EntityType.ITEM, level);
        setPos(x, y, z);
    }
}
