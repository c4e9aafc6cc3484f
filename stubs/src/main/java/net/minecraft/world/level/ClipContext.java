/** Stand-in for Minecraft's ClipContext: the segment and the shapes a ray trace tests. */
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
    }

    public Vec3 getFrom() {
        return from;
    }

    public Vec3 getTo() {
        return to;
    }

    /** COLLIDER tests what stops movement; OUTLINE tests any block that is not air. */
    public VoxelShape getBlockShape(BlockState state, Level level, BlockPos pos) {
        if (block == Block.COLLIDER) {
            return state.getCollisionShape(level, pos);
        }
        return state.isAir() ? VoxelShape.EMPTY : VoxelShape.BLOCK;
    }

    public enum Block { COLLIDER, OUTLINE }

    public enum Fluid { NONE }
}
