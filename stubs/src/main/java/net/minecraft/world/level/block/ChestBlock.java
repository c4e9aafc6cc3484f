/** Stand-in for Minecraft's ChestBlock: a use opens its container menu. */
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class ChestBlock extends Block {
    @Override
    public InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Opens a bare menu on every use, without the game's server-side and blocked-chest checks.
        player.containerMenu = new AbstractContainerMenu() {};
        return InteractionResult.SUCCESS;
    }
}
