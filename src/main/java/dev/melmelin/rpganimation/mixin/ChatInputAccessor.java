/*
 * Exposes the chat screen's text input box, so other code can read it by casting the screen to
 * this interface.
 */
package dev.melmelin.rpganimation.mixin;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ChatScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ChatScreen.class)
public interface ChatInputAccessor {
	@Accessor("input")
	EditBox rpgAnimation$input();
}
