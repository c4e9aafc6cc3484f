/** Stand-in for Minecraft's ServerPlayerGameMode: handles a player's clicks on blocks. */
package net.minecraft.server.level;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class ServerPlayerGameMode {
    /** Uses the held item on a block: the block reacts first (skipped when crouching with an item), then a block item places itself. */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        if (!player.isCrouching() || stack.isEmpty()) {
            BlockState state = level.getBlockState(hit.getBlockPos());
            InteractionResult result = state.getBlock().useWithoutItem(state, level, hit.getBlockPos(), player, hit);
            if (result.consumesAction()) {
                return result;
            }
        }
        if (stack.getItem() instanceof BlockItem item) {
            return item.place(new BlockPlaceContext(level, player, hand, stack, hit));
        }
        return InteractionResult.PASS;
    }
}
