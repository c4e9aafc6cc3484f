/*
 * Gives write access to the client input's movement vector, so other code can replace the movement
 * the player entered.
 */
package dev.melmelin.rpganimation.mixin;

import net.minecraft.client.player.ClientInput;
import net.minecraft.world.phys.Vec2;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ClientInput.class)
public interface ClientInputAccessor {
	@Accessor("moveVector")
	void rpgAnimation$setMoveVector(Vec2 vector);
}
