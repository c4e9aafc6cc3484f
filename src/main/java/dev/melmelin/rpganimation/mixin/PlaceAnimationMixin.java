/*
 * Starts the PLACE basic action, with the placing hand, when a server-side player's BlockItem
 * placement consumes the action.
 */
package dev.melmelin.rpganimation.mixin;

import dev.melmelin.rpganimation.BasicActionServer;
import dev.melmelin.rpganimation.animation.BasicAction;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.context.BlockPlaceContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(BlockItem.class)
abstract class PlaceAnimationMixin {
	@Inject(method = "place", at = @At("RETURN"))
	private void rpgAnimation$placed(BlockPlaceContext context, CallbackInfoReturnable<InteractionResult> callback) {
		// consumesAction filters out placements that did not go through. A null player or a
		// client-side player fails the ServerPlayer check.
		if (callback.getReturnValue().consumesAction() && context.getPlayer() instanceof ServerPlayer serverPlayer) {
			BasicActionServer.start(serverPlayer, BasicAction.PLACE, context.getHand());
		}
	}
}
