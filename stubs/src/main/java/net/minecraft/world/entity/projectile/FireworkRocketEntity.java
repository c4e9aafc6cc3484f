/** Stand-in for Minecraft's FireworkRocketEntity. */
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class FireworkRocketEntity extends Projectile {
    /**
     * Sets no position or firework stack.
     */
    public FireworkRocketEntity(Level level) {
        super(EntityType.FIREWORK_ROCKET, level);
    }
}
