/** Stand-in for Minecraft's BlockPlaceContext: who places what where. */
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public class BlockPlaceContext {
    private final Level level;
    private final Player player;
    private final InteractionHand hand;
    private final ItemStack stack;
    private final BlockHitResult hit;

    public BlockPlaceContext(Level level, Player player, InteractionHand hand, ItemStack stack, BlockHitResult hit) {
        this.level = level;
        this.player = player;
        this.hand = hand;
        this.stack = stack;
        this.hit = hit;
    }

    public Level getLevel() {
        return level;
    }

    public Player getPlayer() {
        return player;
    }

    public InteractionHand getHand() {
        return hand;
    }

    public ItemStack getItemInHand() {
        return stack;
    }

    /** The spot next to the clicked face, or the clicked block itself when it is air. */
    public BlockPos getClickedPos() {
        BlockPos clicked = hit.getBlockPos();
        // Only air is replaced here. The game also places into a clicked block that can be
        // replaced, such as grass.
        if (level.getBlockState(clicked).isAir()) {
            return clicked;
        }
        Direction face = hit.getDirection();
        return clicked.offset(face.getStepX(), face.getStepY(), face.getStepZ());
    }
}
