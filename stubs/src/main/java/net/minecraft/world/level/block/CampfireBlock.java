/** Stand-in for Minecraft's CampfireBlock. */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class CampfireBlock extends Block {
    /**
     * Only the lit property here.
     */
    public static final BooleanProperty LIT = new BooleanProperty("lit");
}
