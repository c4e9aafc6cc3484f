/** Stand-in for Minecraft's DoorBlock: a use opens or closes it. */
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

public class DoorBlock extends Block {
    public static final BooleanProperty OPEN = new BooleanProperty("open");

    @Override
    public InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // A missing value counts as closed. Unlike the game, the door's other half stays as it is.
        level.blocks.put(pos, new BlockState(this, Map.of(OPEN, !Boolean.TRUE.equals(state.values.get(OPEN)))));
        return InteractionResult.SUCCESS;
    }
}
