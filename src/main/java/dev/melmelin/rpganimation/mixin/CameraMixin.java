/*
 * Adjusts the first-person camera after it aligns with the viewed entity, and does nothing when
 * local presentation is disallowed. When the local player is the camera entity in first person and
 * the bed animation is active, the bed position and optional angles replace the camera's, and
 * nothing else runs. Otherwise the BasicAnimations offset is added. During the intro, the eye
 * height above the feet is then scaled by the intro's eye fraction.
 */
package dev.melmelin.rpganimation.mixin;

import dev.melmelin.rpganimation.client.BasicAnimations;
import dev.melmelin.rpganimation.client.BedAnimations;
import dev.melmelin.rpganimation.client.IntroController;
import dev.melmelin.rpganimation.client.compat.AnimationCompatibility;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Camera.class)
abstract class CameraMixin {
	@Shadow public abstract Vec3 position();

	@Shadow protected abstract void setPosition(Vec3 pos);

	@Shadow public abstract float yRot();

	@Shadow public abstract float xRot();

	@Shadow protected abstract void setRotation(float yaw, float pitch, float roll);

	@Inject(method = "alignWithEntity", at = @At("TAIL"))
	private void rpgAnimation$lowerView(float partialTick, CallbackInfo callback) {
		if (!AnimationCompatibility.localPresentationAllowed())
			return;
		Minecraft mc = Minecraft.getInstance();
		if (
			mc.player != null
				&& mc.getCameraEntity() == mc.player
				&& BedAnimations.localUpright(partialTick) > 0.0
				&& mc.options.getCameraType().isFirstPerson()
		) {
			setPosition(BedAnimations.cameraPosition(position(), partialTick));
			BedAnimations.CameraAngles angles = BedAnimations.cameraAngles(yRot(), xRot(), partialTick);
			// A null result keeps the vanilla rotation. When angles are given, roll is always
			// reset to 0.
			if (angles != null) setRotation(angles.yaw(), angles.pitch(), 0.0f);
			return;
		}
		if (
			mc.player != null
				&& mc.getCameraEntity() == mc.player
				&& mc.options.getCameraType().isFirstPerson()
		) {
			setPosition(position().add(BasicAnimations.cameraOffset(partialTick)));
		}
		// Unlike the branches above, this one does not require the camera entity to be the player.
		// It works on the position after the basic offset has been added.
		if (IntroController.active()
			&& mc.player != null
			&& mc.options.getCameraType().isFirstPerson()) {
			double fraction = IntroController.frame(partialTick).eyeFraction();
			// Interpolates the feet height between the previous tick's Y and the current Y, using
			// the partial tick.
			double feet = mc.player.yo + (mc.player.getY() - mc.player.yo) * partialTick;
			Vec3 current = position();
			// Example: an eye 1.62 above the feet with a fraction of 0.5 gives 0.81. The 0.2 floor
			// keeps the camera from sinking to the feet or below them.
			double height = Math.max(0.2, (current.y - feet) * fraction);
			setPosition(new Vec3(current.x, feet + height, current.z));
			return;
		}
	}
}
