/*
 * Starts the SHIELD_HIT basic action for a server player when applyItemBlocking reports a positive
 * blocked amount. The action uses the hand currently using the item.
 */
package dev.melmelin.rpganimation.mixin;

import dev.melmelin.rpganimation.BasicActionServer;
import dev.melmelin.rpganimation.animation.BasicAction;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
abstract class ShieldRecoilMixin {
	@Inject(method = "applyItemBlocking", at = @At("RETURN"))
	private void rpgAnimation$blocked(ServerLevel level, DamageSource source, float amount, CallbackInfoReturnable<Float> callback) {
		// A return of 0 means nothing was blocked. Non-player entities fail the ServerPlayer check
		// and are ignored.
		if (callback.getReturnValueF() > 0.0F && (Object)this instanceof ServerPlayer player) {
			BasicActionServer.start(player, BasicAction.SHIELD_HIT, player.getUsedItemHand());
		}
	}
}
