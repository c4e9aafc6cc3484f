/*
 * Caches one PlayerFrame per player for the current render frame, builds it on the first request
 * and runs every registered sampler on it once. The cache is cleared at the start and end of each
 * render frame and on logout. Later calls in the same frame return the cached frame, whatever
 * partialTick they pass.
 */
package dev.melmelin.rpganimation.client.pose;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;

// Caches one PlayerFrame per (player, frame) and applies registered samplers once.
@EventBusSubscriber(modid = "rpg_animation", value = Dist.CLIENT)
public final class PoseRegistry {
	public static final PoseRegistry INSTANCE = new PoseRegistry();

	private final List<PoseSampler> samplers = new ArrayList<>();
	/**
	 * Keys are compared by reference, not equals, so each player object gets its own entry.
	 */
	private final Map<AbstractClientPlayer, PlayerFrame> frames = new IdentityHashMap<>();

	private PoseRegistry() {
	}

	public void registerAvatarEntityModifier(PoseSampler sampler) {
		// Samplers run in registration order; one added mid-frame skips frames already cached.
		this.samplers.add(sampler);
	}

	public static PlayerFrame get(AbstractClientPlayer player, float partialTick) {
		// A null player returns null and leaves the cache untouched.
		if (player == null) return null;
		return INSTANCE.frames.computeIfAbsent(player, p -> {
			PlayerFrame frame = new PlayerFrame(p, partialTick);
			for (PoseSampler sampler : INSTANCE.samplers) {
				sampler.accept(p, frame);
			}
			return frame;
		});
	}

	public static PlayerFrame local(float partialTick) {
		// Yields null when there is no local player, through the check in get.
		return get(Minecraft.getInstance().player, partialTick);
	}

	@SubscribeEvent
	public static void begin(RenderFrameEvent.Pre event) {
		INSTANCE.frames.clear();
	}

	@SubscribeEvent
	public static void end(RenderFrameEvent.Post event) {
		INSTANCE.frames.clear();
	}

	@SubscribeEvent
	public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
		INSTANCE.frames.clear();
	}
}
