/** Stand-in for Minecraft's Level: blocks in a map, entities in a list, time and weather as plain fields. */
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = dimension("overworld");
    public static final ResourceKey<Level> NETHER = dimension("the_nether");
    public static final ResourceKey<Level> END = dimension("the_end");
    private final ResourceKey<Level> dimension;
    /**
     * Positions missing from the map read as air. Entity searches scan this whole list, since
     * there are no chunks or sections.
     */
    public final Map<BlockPos, BlockState> blocks = new HashMap<>();
    public final List<Entity> entities = new ArrayList<>();
    public Biome biome = new Biome(0.8F, true);
    public long gameTime;
    public int seaLevel = 63;
    public boolean raining;
    public boolean brightOutside = true;

    protected Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
    }

    private static ResourceKey<Level> dimension(String name) {
        return new ResourceKey<>(Registries.DIMENSION.location(), Identifier.fromNamespaceAndPath("minecraft", name));
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public long getGameTime() {
        return gameTime;
    }

    public int getSeaLevel() {
        return seaLevel;
    }

    public boolean isBrightOutside() {
        return brightOutside;
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /** The stand-in level keeps every chunk loaded. */
    public boolean hasChunkAt(BlockPos pos) {
        return true;
    }

    /**
     * Every position gets the same biome field, where the game looks up the biome at that
     * position.
     */
    public Holder<Biome> getBiome(BlockPos pos) {
        return Holder.direct(biome);
    }

    /** True when no block stands anywhere above the position. */
    public boolean canSeeSky(BlockPos pos) {
        for (Map.Entry<BlockPos, BlockState> entry : blocks.entrySet()) {
            BlockPos at = entry.getKey();
            if (at.getX() == pos.getX() && at.getZ() == pos.getZ() && at.getY() >= pos.getY() && !entry.getValue().isAir()) {
                return false;
            }
        }
        return true;
    }

    public boolean isRainingAt(BlockPos pos) {
        return raining && canSeeSky(pos) && biome.hasPrecipitation && !biome.coldEnoughToSnow(pos, seaLevel);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (type.isInstance(entity) && entity.getBoundingBox().intersects(area)) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    /** Walks the blocks the segment crosses and returns the first whose shape the context counts. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 delta = context.getTo().subtract(from);
        int[] cell = {Mth.floor(from.x), Mth.floor(from.y), Mth.floor(from.z)};
        double[] start = {from.x, from.y, from.z};
        double[] d = {delta.x, delta.y, delta.z};
        double[] next = new double[3];
        double[] step = new double[3];
        for (int axis = 0; axis < 3; axis++) {
            step[axis] = d[axis] == 0 ? Double.MAX_VALUE : Math.abs(1.0 / d[axis]);
            double toEdge = d[axis] > 0 ? cell[axis] + 1 - start[axis] : start[axis] - cell[axis];
            next[axis] = d[axis] == 0 ? Double.MAX_VALUE : toEdge * step[axis];
        }
        Direction[][] faces = {{Direction.EAST, Direction.WEST}, {Direction.UP, Direction.DOWN}, {Direction.SOUTH, Direction.NORTH}};
        Direction face = Direction.UP;
        double t = 0;
        while (t <= 1) {
            BlockPos pos = new BlockPos(cell[0], cell[1], cell[2]);
            // Any non-empty shape counts as a hit at the point the ray enters that cell. The game
            // clips the ray against the shape itself.
            if (!context.getBlockShape(getBlockState(pos), this, pos).isEmpty()) {
                return new BlockHitResult(from.add(delta.scale(t)), face, pos, false);
            }
            int axis = next[0] < next[1] ? (next[0] < next[2] ? 0 : 2) : (next[1] < next[2] ? 1 : 2);
            t = next[axis];
            next[axis] += step[axis];
            cell[axis] += d[axis] > 0 ? 1 : -1;
            face = faces[axis][d[axis] > 0 ? 1 : 0];
        }
        return new BlockHitResult(context.getTo(), face, BlockPos.containing(context.getTo()), true);
    }
}
