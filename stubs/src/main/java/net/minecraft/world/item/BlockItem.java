/** Stand-in for Minecraft's BlockItem: places its block where the player clicked. */
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block) {
        this.block = block;
    }

    /** Puts the block into an empty spot and uses up one of the stack. */
    public InteractionResult place(BlockPlaceContext context) {
        BlockPos pos = context.getClickedPos();
        if (!context.getLevel().getBlockState(pos).isAir()) {
            return InteractionResult.FAIL;
        }
        context.getLevel().blocks.put(pos, block.defaultBlockState());
        context.getItemInHand().shrink(1);
        return InteractionResult.SUCCESS;
    }
}
