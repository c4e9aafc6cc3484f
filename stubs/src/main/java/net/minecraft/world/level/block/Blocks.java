/** Stand-in for Minecraft's Blocks: the blocks the mod names. */
package net.minecraft.world.level.block;

public final class Blocks {
    /**
     * Each block but air collides as a full cube, even farmland and campfires.
     */
    public static final Block AIR = new Block(false);
    public static final Block FARMLAND = new Block();
    public static final Block BARREL = new Block();
    public static final Block ENDER_CHEST = new Block();
    public static final Block CAMPFIRE = new CampfireBlock();
    public static final Block SOUL_CAMPFIRE = new CampfireBlock();

    private Blocks() {
    }
}
