/*
 * Adjusts a third-party first-person LogicHandler. Because of @Pseudo, this mixin is skipped when
 * that class is absent. Whenever FirstPersonCompat.presentation(false) is true, vanilla hands are
 * forced visible and dynamic hands are forced off. The mod's hand animations then render in the
 * standard view.
 */
package dev.melmelin.rpganimation.mixin;

import dev.melmelin.rpganimation.client.compat.FirstPersonCompat;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "dev.tr7zw.firstperson.LogicHandler", remap = false)
abstract class FirstPersonDropHandsMixin {
	@Inject(
		method = "showVanillaHands()Z",
		at = @At("HEAD"),
		cancellable = true,
		remap = false
	)
	private void rpgAnimation$showDropHands(CallbackInfoReturnable<Boolean> callback) {
		// Returning early at HEAD replaces the handler's own decision only while the presentation
		// check holds.
		if (FirstPersonCompat.presentation(false))
			callback.setReturnValue(true);
	}

	@Inject(
		method = "dynamicHandsEnabled()Z",
		at = @At("HEAD"),
		cancellable = true,
		remap = false
	)
	private void rpgAnimation$keepDropHandsInView(CallbackInfoReturnable<Boolean> callback) {
		if (FirstPersonCompat.presentation(false))
			callback.setReturnValue(false);
	}
}
