/*
 * Detects successful block interactions on the server and reports them to BasicActionServer. At
 * the start of useItemOn it records the targeted block state, the player's open menu and whether
 * the item is a hoe. At the return it compares these with the outcome and forwards the block
 * states from before and after, whether the menu changed, and the hoe flag. The fields carry state
 * only from the HEAD of one call to its RETURN.
 */
package dev.melmelin.rpganimation.mixin;

import dev.melmelin.rpganimation.BasicActionServer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ServerPlayerGameMode.class)
abstract class BasicInteractionMixin {
	/**
	 * Holds the block state captured at HEAD, and is cleared again at RETURN.
	 */
	@Unique private BlockState rpgAnimation$before;
	@Unique private AbstractContainerMenu rpgAnimation$menu;
	@Unique private boolean rpgAnimation$hoe;

	@Inject(method = "useItemOn", at = @At("HEAD"))
	private void rpgAnimation$capture(
		ServerPlayer p,
		Level level,
		ItemStack stack,
		InteractionHand hand,
		BlockHitResult hit,
		CallbackInfoReturnable<InteractionResult> ci
	) {
		rpgAnimation$before = level.getBlockState(hit.getBlockPos());
		rpgAnimation$menu = p.containerMenu;
		rpgAnimation$hoe = stack.is(ItemTags.HOES);
	}

	@Inject(method = "useItemOn", at = @At("RETURN"))
	private void rpgAnimation$success(
		ServerPlayer p,
		Level level,
		ItemStack stack,
		InteractionHand hand,
		BlockHitResult hit,
		CallbackInfoReturnable<InteractionResult> ci
	) {
		// Only interactions whose result consumes the action are reported. The null check skips
		// reporting when no capture was recorded for this call.
		if (ci.getReturnValue().consumesAction() && rpgAnimation$before != null) {
			BasicActionServer.used(
				p,
				hand,
				rpgAnimation$before,
				level.getBlockState(hit.getBlockPos()),
				p.containerMenu != rpgAnimation$menu,
				rpgAnimation$hoe
			);
		}
		// Clearing the captured state drops references to the block state and menu between calls.
		// The hoe flag is not cleared, but the next HEAD capture overwrites it.
		rpgAnimation$before = null;
		rpgAnimation$menu = null;
	}
}
