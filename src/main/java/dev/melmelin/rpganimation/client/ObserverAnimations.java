/*
 * Tracks wake-up animations that the server reports for other players and exposes their current
 * playback time to avatar rendering. accept() stores the elapsed time together with the local tick
 * count. The render-state modifier and time() advance that snapshot to the present. tick()
 * advances the counter while the game is not paused and drops animations that have finished. A
 * dimension change, a respawn clone or logout discards the stored playbacks.
 */
package dev.melmelin.rpganimation.client;

import dev.melmelin.rpganimation.ObserverPayload;
import dev.melmelin.rpganimation.animation.PlaybackSnapshot;
import dev.melmelin.rpganimation.animation.WakeUpSequence;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.ClientAvatarEntity;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.context.ContextKey;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.renderstate.AvatarRenderStateModifier;
import net.neoforged.neoforge.client.renderstate.RegisterRenderStateModifiersEvent;

@EventBusSubscriber(modid = "rpg_animation", value = Dist.CLIENT)
public final class ObserverAnimations {
	/**
	 * Render-data key for the playback time; it is left null whenever no wake-up pose should be
	 * applied.
	 */
	public static final ContextKey<Double> TIME = new ContextKey<>(
			Identifier.fromNamespaceAndPath("rpg_animation", "animation_time"));
	private static final Map<UUID, PlaybackSnapshot> RUNNING = new HashMap<>();
	/**
	 * Local tick counter that stops while the game is paused, so paused playback does not advance.
	 */
	private static long ticks;
	private static ResourceKey<Level> dimension;

	private ObserverAnimations() {
	}

	/**
	 * Clears all playbacks when the level's dimension changes, including to or from no level.
	 */
	private static void checkDimension() {
		ClientLevel level = Minecraft.getInstance().level;
		ResourceKey<Level> current = level == null ? null : level.dimension();
		if (!Objects.equals(current, dimension)) {
			RUNNING.clear();
			dimension = current;
		}
	}

	public static void accept(ObserverPayload payload) {
		checkDimension();
		// Only an active payload with elapsed inside [0, DURATION) starts or refreshes a playback;
		// anything else removes it.
		if (payload.active() && payload.elapsed() >= 0
				&& payload.elapsed() < WakeUpSequence.DURATION) {
			RUNNING.put(payload.player(),
					new PlaybackSnapshot(payload.elapsed(), ticks));
		} else {
			RUNNING.remove(payload.player());
		}
	}

	public static Double time(UUID player, double partialTick) {
		PlaybackSnapshot playback = RUNNING.get(player);
		return playback == null ? null : playback.time(ticks, partialTick);
	}

	public static void register(RegisterRenderStateModifiersEvent event) {
		event.registerAvatarEntityModifier(new AvatarRenderStateModifier() {
			@Override
			public <T extends Avatar & ClientAvatarEntity> void accept(T avatar,
					AvatarRenderState state) {
				PlaybackSnapshot playback = RUNNING.get(avatar.getUUID());
				// With reduced motion enabled, no time is set, so the model is not posed.
				Double time = playback == null || ClientConfig.REDUCED_MOTION.get()
						? null
						: playback.time(ticks, state.partialTick);
				// Null once the time reaches DURATION, so a finished animation is never sampled.
				state.setRenderData(TIME,
						time == null || time >= WakeUpSequence.DURATION ? null
								: time);
			}
		});
	}

	@SubscribeEvent
	public static void tick(ClientTickEvent.Post event) {
		checkDimension();
		if (!Minecraft.getInstance().isPaused()) {
			ticks++;
		}
		// Drops playbacks that have finished by the start of this tick.
		RUNNING.values()
				.removeIf(playback -> playback.time(ticks, 0) >= WakeUpSequence.DURATION);
	}

	@SubscribeEvent
	public static void clone(ClientPlayerNetworkEvent.Clone event) {
		// On respawn the old player's playback is dropped and IntroController.finish(true) is
		// called.
		RUNNING.remove(event.getOldPlayer().getUUID());
		IntroController.finish(true);
	}

	@SubscribeEvent
	public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
		RUNNING.clear();
		dimension = null;
		ticks = 0;
	}
}
