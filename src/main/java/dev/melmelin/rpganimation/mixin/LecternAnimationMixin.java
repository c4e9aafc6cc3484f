/*
 * Starts the PAGE basic action on the server when a lectern menu button click changes the page.
 * The HEAD hook records the page before the click and the RETURN hook compares against it.
 */
package dev.melmelin.rpganimation.mixin;

import dev.melmelin.rpganimation.BasicActionServer;
import dev.melmelin.rpganimation.animation.BasicAction;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.LecternMenu;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LecternMenu.class)
abstract class LecternAnimationMixin {
	@Shadow public abstract int getPage();
	/**
	 * Page seen at the start of the current clickMenuButton call. It is only meaningful between
	 * that call's HEAD and RETURN hooks.
	 */
	@Unique private int rpgAnimation$oldPage;

	@Inject(method = "clickMenuButton", at = @At("HEAD"))
	private void rpgAnimation$before(Player player, int buttonId, CallbackInfoReturnable<Boolean> callback) {
		rpgAnimation$oldPage = getPage();
	}

	@Inject(method = "clickMenuButton", at = @At("RETURN"))
	private void rpgAnimation$page(Player player, int buttonId, CallbackInfoReturnable<Boolean> callback) {
		// Needs an accepted click (true), a changed page and a server player. An accepted click
		// that leaves the page the same starts nothing. The action always uses MAIN_HAND.
		if (callback.getReturnValueZ() && getPage() != rpgAnimation$oldPage && player instanceof ServerPlayer serverPlayer) {
			BasicActionServer.start(serverPlayer, BasicAction.PAGE, InteractionHand.MAIN_HAND);
		}
	}
}
