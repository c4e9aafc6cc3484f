/*
 * Wraps ServerPlayer's startSleeping and stopSleepInBed to feed BedAnimationServer. On entry it
 * supplies the position and rotation from before the bed attempt; on exit it supplies a snapshot
 * taken before vanilla leaves the bed.
 */
package dev.melmelin.rpganimation.mixin;

import dev.melmelin.rpganimation.BedAnimationServer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ServerPlayer.class)
abstract class ServerPlayerSleepMixin {
	/**
	 * Null means no pending bed entry. It is set to null when the player is already sleeping, so
	 * re-entering from sleep starts no animation.
	 */
	@Unique private Vec3 rpgAnimation$beforeBed;
	@Unique private float rpgAnimation$beforeYaw;
	@Unique private float rpgAnimation$beforePitch;
	@Unique private BedAnimationServer.ExitStart rpgAnimation$exitStart;

	@Inject(method = "startSleeping", at = @At("HEAD"))
	private void rpgAnimation$capture(BlockPos bedPosition, CallbackInfoReturnable<Boolean> callback) {
		ServerPlayer player = (ServerPlayer)(Object)this;
		rpgAnimation$beforeBed = player.isSleeping() ? null : player.position();
		rpgAnimation$beforeYaw = player.getYRot();
		rpgAnimation$beforePitch = player.getXRot();
	}

	@Inject(method = "startSleeping", at = @At("RETURN"))
	private void rpgAnimation$accepted(BlockPos bedPosition, CallbackInfoReturnable<Boolean> callback) {
		// begin runs only when vanilla accepted the sleep (true) and a pre-bed position was
		// captured.
		if (callback.getReturnValueZ() && rpgAnimation$beforeBed != null) {
			BedAnimationServer.begin((ServerPlayer)(Object)this, rpgAnimation$beforeBed, rpgAnimation$beforeYaw, rpgAnimation$beforePitch);
		}
		// Cleared on every return so that a later call never reuses a stale position.
		rpgAnimation$beforeBed = null;
	}

	@Inject(method = "stopSleepInBed", at = @At("HEAD"))
	private void rpgAnimation$captureExit(boolean skipSleepTimer, boolean updateLevelState, CallbackInfo callback) {
		// Taken at HEAD, before vanilla changes the sleeping state. It is passed to exit
		// unchanged, whatever captureExit returned.
		rpgAnimation$exitStart = BedAnimationServer.captureExit((ServerPlayer)(Object)this);
	}

	@Inject(method = "stopSleepInBed", at = @At("RETURN"))
	private void rpgAnimation$exit(boolean skipSleepTimer, boolean updateLevelState, CallbackInfo callback) {
		BedAnimationServer.exit((ServerPlayer)(Object)this, rpgAnimation$exitStart);
		// Cleared so that the snapshot belongs to one stopSleepInBed call only.
		rpgAnimation$exitStart = null;
	}
}
