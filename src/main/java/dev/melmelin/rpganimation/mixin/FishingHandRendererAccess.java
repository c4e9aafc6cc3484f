/*
 * Exposes GameRenderer's first-person hands-and-items renderer instance to other code through a
 * cast to this interface.
 */
package dev.melmelin.rpganimation.mixin;

import net.minecraft.client.renderer.FirstPersonHandsAndItemsRenderer;
import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(GameRenderer.class)
public interface FishingHandRendererAccess {
	@Accessor("firstPersonHandsAndItemsRenderer")
	FirstPersonHandsAndItemsRenderer rpgAnimation$hands();
}
