package dev.melmelin.rpganimation.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.melmelin.rpganimation.client.BasicAnimations;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.FirstPersonHandsAndItemsRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(FirstPersonHandsAndItemsRenderer.class)
abstract class AttackHeightMixin {
	/**
	 * A full attack strength keeps the hand up: the vanilla dip after an attack yields while the
	 * animated attack owns the hand's height.
	 */
	@WrapOperation(
		method = "tick",
		at = @At(value = "INVOKE", target = "Lnet/minecraft/client/player/LocalPlayer;getAttackStrengthScale(F)F")
	)
	private float rpgAnimation$attackHeight(LocalPlayer player, float partial, Operation<Float> original) {
		return BasicAnimations.ownsAttackHeight(player) ? 1.0F : original.call(player, partial);
	}
}
