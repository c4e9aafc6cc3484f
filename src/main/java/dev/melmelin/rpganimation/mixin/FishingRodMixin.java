/*
 * Reports each FishingRodItem use by a server-side player to ContextAnimationServer, together with
 * the hand used.
 */
package dev.melmelin.rpganimation.mixin;

import dev.melmelin.rpganimation.ContextAnimationServer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(FishingRodItem.class)
public abstract class FishingRodMixin {
	/**
	 * Runs at RETURN after vanilla use, whatever InteractionResult it produced. Client-side
	 * players fail the ServerPlayer check, so only server calls report.
	 */
	@Inject(method = "use", at = @At("RETURN"))
	private void rpgAnimation$rodUsed(Level level, Player player, InteractionHand hand, CallbackInfoReturnable<InteractionResult> cir) {
		if (player instanceof ServerPlayer serverPlayer) {
			ContextAnimationServer.fishingUsed(serverPlayer, hand);
		}
	}
}
