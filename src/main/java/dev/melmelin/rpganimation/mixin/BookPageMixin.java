/*
 * Notifies BasicAnimations only when a page turn in the book view or edit screen actually changes
 * the page. The index is saved at the start of pageForward and pageBack and compared on return. A
 * turn that leaves the index unchanged triggers nothing.
 */
package dev.melmelin.rpganimation.mixin;

import dev.melmelin.rpganimation.client.BasicAnimations;

import net.minecraft.client.gui.screens.inventory.BookEditScreen;
import net.minecraft.client.gui.screens.inventory.BookViewScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin({BookViewScreen.class, BookEditScreen.class})
abstract class BookPageMixin {
	@Shadow(remap = false) private int currentPage;
	// The page index from just before the current turn. It is only meaningful between the HEAD and
	// RETURN injections of the same call.
	@Unique private int rpgAnimation$oldPage;

	@Inject(method = {"pageForward", "pageBack"}, at = @At("HEAD"))
	private void rpgAnimation$before(CallbackInfo ci) {
		rpgAnimation$oldPage = currentPage;
	}

	@Inject(method = {"pageForward", "pageBack"}, at = @At("RETURN"))
	private void rpgAnimation$page(CallbackInfo ci) {
		if (currentPage != rpgAnimation$oldPage)
			BasicAnimations.pageChanged();
	}
}
