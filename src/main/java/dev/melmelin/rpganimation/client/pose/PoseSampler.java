/*
 * Callback that PoseRegistry runs on each newly built PlayerFrame, receiving the entity and the
 * frame.
 */
package dev.melmelin.rpganimation.client.pose;

import net.minecraft.world.entity.LivingEntity;

@FunctionalInterface
public interface PoseSampler {
	void accept(LivingEntity entity, PlayerFrame frame);
}
