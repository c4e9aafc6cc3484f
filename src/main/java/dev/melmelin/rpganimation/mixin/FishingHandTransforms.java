/*
 * Invokers that let other code run the renderer's equip transform and arm-swing transform on a
 * pose stack of its choosing. They apply vanilla hand positioning outside the renderer's usual
 * flow.
 */
package dev.melmelin.rpganimation.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.FirstPersonHandsAndItemsRenderer;
import net.minecraft.world.entity.HumanoidArm;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(FirstPersonHandsAndItemsRenderer.class)
public interface FishingHandTransforms {
	@Invoker("applyItemArmTransform")
	void rpgAnimation$equip(PoseStack pose, HumanoidArm arm, float height);

	@Invoker("swingArm")
	void rpgAnimation$swing(float animation, PoseStack pose, int invert, HumanoidArm arm);
}
