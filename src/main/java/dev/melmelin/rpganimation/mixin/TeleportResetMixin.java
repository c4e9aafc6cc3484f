package dev.melmelin.rpganimation.mixin;

import dev.melmelin.rpganimation.TeleportAnimations;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Every teleport of a server player, from a command, an ender pearl or another mod, ends in
 * teleport. Only one that succeeded and moved the player resets its animations.
 */
@Mixin(ServerPlayer.class)
abstract class TeleportResetMixin {
	@Unique private Vec3 rpgAnimation$beforeTeleport;

	@Inject(method = "teleport", at = @At("HEAD"))
	private void rpgAnimation$capture(TeleportTransition transition, CallbackInfoReturnable<ServerPlayer> callback) {
		rpgAnimation$beforeTeleport = ((ServerPlayer)(Object)this).position();
	}

	@Inject(method = "teleport", at = @At("RETURN"))
	private void rpgAnimation$reset(TeleportTransition transition, CallbackInfoReturnable<ServerPlayer> callback) {
		ServerPlayer player = callback.getReturnValue();
		if (player != null && !player.position().equals(rpgAnimation$beforeTeleport)) TeleportAnimations.reset(player);
	}
}
