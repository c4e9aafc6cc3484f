/*
 * Reads the fishing hook's biting flag, which vanilla does not expose, through a cast to this
 * interface.
 */
package dev.melmelin.rpganimation.mixin;

import net.minecraft.world.entity.projectile.FishingHook;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(FishingHook.class)
public interface FishingHookAccessor {
	@Accessor("biting")
	boolean rpgAnimation$isBiting();
}
