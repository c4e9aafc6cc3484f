/** Stand-in for Minecraft's Block. Subclasses react to a use by overriding useWithoutItem. */
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class Block {
    public final boolean hasCollision;
    private final BlockState defaultState;

    public Block() {
        this(true);
    }

    public Block(boolean hasCollision) {
        this.hasCollision = hasCollision;
        // Default states here carry no property values, so getValue on one throws. The game's
        // defaults hold a value for each declared property.
        this.defaultState = new BlockState(this, Map.of());
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }
}
