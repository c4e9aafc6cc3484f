/*
 * Appends a client-side activity marker to player names in the tab list. After vanilla builds the
 * display name, it looks up a suffix from ActivityAnimations using the player's profile id.
 */
package dev.melmelin.rpganimation.mixin;

import dev.melmelin.rpganimation.client.ActivityAnimations;

import net.minecraft.client.gui.components.PlayerTabOverlay;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(PlayerTabOverlay.class)
public abstract class ActivityTabMixin {
	@Inject(method = "getNameForDisplay", at = @At("RETURN"), cancellable = true)
	private void rpgAnimation$status(PlayerInfo info, CallbackInfoReturnable<Component> cir) {
		Component suffix = ActivityAnimations.tab(info.getProfile().id());
		// A null suffix leaves the vanilla name as it is. Otherwise copy() gives a mutable
		// component to append to, so the component vanilla returned is not modified.
		if (suffix != null)
			cir.setReturnValue(cir.getReturnValue().copy().append(suffix));
	}
}
