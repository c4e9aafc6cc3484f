/** Stand-in for Minecraft's BedBlock: a bed whose state says which way it faces. */
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class BedBlock extends Block {
    public static final EnumProperty<Direction> FACING = new EnumProperty<>("facing", Direction.class);
}
