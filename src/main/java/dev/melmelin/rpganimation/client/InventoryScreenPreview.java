/*
 * Captures a downscaled image of the open container screen for sending to the server, and turns
 * previews received for other players into textures drawn as a two-sided panel. The screen render
 * handler records the container's crop rectangle each frame. capture() then rate-limits, takes an
 * asynchronous screenshot, packs it at two bytes per pixel and, on the main thread, sends either
 * the bytes or an unchanged marker. accept() decodes incoming previews into per-player textures,
 * and tick() expires them and sends one stop message when sharing ends. A generation counter makes
 * late screenshot callbacks discard their work after the screen, level or policy changes, and
 * clear() resets all state on a level change or logout.
 */
package dev.melmelin.rpganimation.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.logging.LogUtils;

import dev.melmelin.rpganimation.InventoryPreviewPayload;
import dev.melmelin.rpganimation.InventoryPreviewRequest;
import dev.melmelin.rpganimation.PreviewPolicyPayload;
import dev.melmelin.rpganimation.animation.GuiBounds;
import dev.melmelin.rpganimation.animation.InventoryPreview;
import dev.melmelin.rpganimation.animation.MotionCurve;
import dev.melmelin.rpganimation.animation.PreviewCadence;
import dev.melmelin.rpganimation.animation.PreviewChanges;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

@EventBusSubscriber(modid = "rpg_animation", value = Dist.CLIENT)
public final class InventoryScreenPreview {
	/**
	 * The container's rectangle in GUI coordinates, plus the GUI-scaled window size when it was
	 * recorded, so that capture can detect a later rescale.
	 */
	private record Crop(Screen screen, int x, int y, int width, int height,
			int guiWidth, int guiHeight) {
	}

	/**
	 * One received player preview; expires and born are measured in this class's tick counter.
	 */
	private static final class Preview {
		final Identifier texture;
		final DynamicTexture dynamic;
		final int width;
		final int height;
		long expires;
		long born;

		Preview(Identifier texture, DynamicTexture dynamic, int width, int height,
				long expires) {
			this.texture = texture;
			this.dynamic = dynamic;
			this.width = width;
			this.height = height;
			this.expires = expires;
		}
	}

	/**
	 * Previews keyed by player UUID; accept stops creating new ones once 32 are held.
	 */
	private static final Map<UUID, Preview> PREVIEWS = new HashMap<>();
	private static final PreviewCadence CAPTURE_RATE = new PreviewCadence();
	/**
	 * Null whenever no supported screen is rendering or sharing is disabled, which stops capture.
	 */
	private static Crop crop;
	private static final boolean DIAGNOSTICS =
			Boolean.getBoolean("rpg_animation.previewDiagnostics");
	private static long sentImages;
	private static long receivedImages;
	private static long drawnPanels;
	private static long diagnosticAt;
	private static String lastContainer = "none";
	private static boolean observedContainerRender;
	/**
	 * System.nanoTime deadline before which capture does nothing.
	 */
	private static long nextCapture;
	private static long ticks;
	/**
	 * True while a screenshot callback is outstanding, so at most one capture runs at a time.
	 */
	private static boolean pending;
	/**
	 * Set once an image has been sent, so tick sends exactly one stop message when sharing ends.
	 */
	private static boolean shared;
	private static boolean serverAllowed;
	private static int maxWidth = 96;
	/**
	 * Capture interval in 50 ms ticks; policy overwrites both defaults.
	 */
	private static int interval = 40;
	/**
	 * Bumped on every invalidation; a capture compares it against the value it started with.
	 */
	private static int generation;
	private static final PreviewChanges changes = new PreviewChanges();

	/**
	 * Last client level seen, compared by identity to detect a world change.
	 */
	private static Object level;

	public static void policy(PreviewPolicyPayload p) {
		ClientLevel current = Minecraft.getInstance().level;
		// A new level clears everything first, so the policy below applies to fresh state; clear()
		// also resets serverAllowed, which is then overwritten.
		if (level != current) {
			clear();
			level = current;
		}
		serverAllowed = p.allowed();
		// Server values are clamped: an interval of 5 becomes 20 ticks, and a width below 32
		// becomes 32.
		maxWidth = Math.clamp(p.width(), 32, InventoryPreview.MAX_WIDTH);
		interval = Math.clamp(p.interval(), 20, 100);
		changes.invalidate();
		generation++;
	}

	@SubscribeEvent
	public static void extracted(ScreenEvent.Render.Post event) {
		Minecraft mc = Minecraft.getInstance();
		Screen screen = event.getScreen();
		GuiBounds bounds = PreviewScreens.bounds(screen);
		if (bounds == null) {
			crop = null;
			return;
		}
		if (DIAGNOSTICS) {
			lastContainer = screen.getClass().getName();
			observedContainerRender = true;
		}
		// Switching to a different screen makes the next capture immediate and forces the next
		// image to be sent in full.
		if (enabled() && (crop == null || crop.screen != screen)) {
			nextCapture = 0;
			changes.invalidate();
		}
		// The crop is rebuilt every frame so that it follows bounds and window-size changes.
		crop = enabled() ? new Crop(screen, bounds.x(), bounds.y(), bounds.width(),
				bounds.height(), mc.getWindow().getGuiScaledWidth(),
				mc.getWindow().getGuiScaledHeight()) : null;
	}

	private static boolean enabled() {
		return serverAllowed && ClientConfig.SHARE_ACTIVITY.get()
				&& ClientConfig.SHARE_BROWSING.get()
				&& ClientConfig.SHARE_INVENTORY_PREVIEW.get();
	}

	public static void capture(RenderTarget target) {
		Minecraft mc = Minecraft.getInstance();
		Crop c = crop;
		long now = System.nanoTime();
		if (pending || now < nextCapture || c == null || !enabled()
				|| mc.player == null || mc.gui.screen() != c.screen) {
			return;
		}
		// Skips degenerate sizes, and also skips when the GUI scale has changed since the crop was
		// recorded, because its coordinates would no longer map onto the image.
		if (c.width <= 0 || c.height <= 0 || c.guiWidth <= 0 || c.guiHeight <= 0
				|| target.width <= 0 || target.height <= 0
				|| mc.getWindow().getGuiScaledWidth() != c.guiWidth
				|| mc.getWindow().getGuiScaledHeight() != c.guiHeight) {
			return;
		}
		// The cadence counts in 50 ms ticks; if it refuses, the next attempt is one tick later.
		if (!CAPTURE_RATE.acquire(now / 50_000_000L, interval)) {
			nextCapture = now + 50_000_000L;
			return;
		}
		// pending is set before the asynchronous screenshot starts; the finally block or the catch
		// below always clears it again.
		pending = true;
		nextCapture = now + interval * 50_000_000L;
		Object session = mc.level;
		int captureGeneration = generation;
		try {
			Screenshot.takeScreenshot(target, image -> {
				try (image) {
					// The callback may run after the world, screen, policy or scale changed; in
					// that case the image is dropped.
					if (captureGeneration != generation || mc.level != session
							|| mc.gui.screen() != c.screen || !enabled()
							|| mc.getWindow().getGuiScaledWidth() != c.guiWidth
							|| mc.getWindow().getGuiScaledHeight() != c.guiHeight) {
						return;
					}
					// Fits the crop inside both limits: with maxWidth 96 and a 176×166 crop, where
					// width is the tighter bound, scale is about 0.545 and the output is 96×90.
					double scale = Math.min(maxWidth / (double) c.width,
							InventoryPreview.MAX_HEIGHT / (double) c.height);
					int width = Math.max(1, (int) (c.width * scale));
					int height = Math.max(1, (int) (c.height * scale));
					byte[] bytes = new byte[width * height * 2];
					for (int y = 0; y < height; y++) {
						for (int x = 0; x < width; x++) {
							// Samples the centre of each output pixel in GUI space, then converts
							// to image pixels by the image-to-GUI size ratio.
							int sx = (int) ((c.x + (x + 0.5) * c.width / width)
									* image.getWidth() / c.guiWidth);
							int sy = (int) ((c.y + (y + 0.5) * c.height / height)
									* image.getHeight() / c.guiHeight);
							// Any sample outside the image drops the whole frame; pending is still
							// cleared by the finally block.
							if (sx < 0 || sy < 0 || sx >= image.getWidth()
									|| sy >= image.getHeight()) {
								return;
							}
							// ARGB pixel to ABGR order before encoding into two bytes
							int value = InventoryPreview.encode(
									Integer.reverseBytes(image.getPixel(sx, sy))
											>>> 8);
							// Each pixel takes two bytes, stored high byte first, in row-major
							// order.
							int index = (x + y * width) * 2;
							bytes[index] = (byte) (value >>> 8);
							bytes[index + 1] = (byte) value;
						}
					}
					// Sending happens on the main thread, so the state is re-checked there.
					mc.execute(() -> {
						if (captureGeneration != generation || mc.level != session
								|| mc.gui.screen() != c.screen || !enabled()) {
							return;
						}
						if (DIAGNOSTICS) {
							sentImages++;
						}
						// If the bytes match the last sent image, a width of -1 with the current
						// revision is sent instead of the pixels.
						boolean unchanged = !changes.update(width, height, bytes);
						ClientPacketDistributor.sendToServer(unchanged
								? new InventoryPreviewRequest(changes.revision(), -1,
										0, new byte[0])
								: new InventoryPreviewRequest(changes.revision(),
										width, height, bytes));
						shared = true;
					});
				} finally {
					pending = false;
				}
			});
		} catch (RuntimeException failure) {
			pending = false;
			throw failure;
		}
	}

	public static void accept(InventoryPreviewPayload payload) {
		// Drops payloads whose pixel array does not fit the stated size.
		if (!InventoryPreview.valid(payload.width(), payload.height(),
				payload.pixels().length)) {
			return;
		}
		Preview existing = PREVIEWS.get(payload.player());
		// A width of 0 is the stop message that tick sends; the preview is also removed when the
		// local viewing settings are off.
		if (payload.width() == 0 || !ClientConfig.VIEW_ACTIVITY.get()
				|| !ClientConfig.VIEW_INVENTORY_PREVIEW.get()
				|| !ClientConfig.ACTIVITY_PANEL.get()) {
			remove(payload.player());
			return;
		}
		// A width of -1 means the image is unchanged; only keep it alive
		if (payload.width() == -1) {
			if (existing != null) {
				existing.expires = ticks + 400;
			}
			return;
		}
		if (DIAGNOSTICS) {
			receivedImages++;
		}
		// A same-size preview is rewritten in place, and born is kept so that the grow-in
		// animation in draw does not restart.
		boolean reuse = existing != null && existing.width == payload.width()
				&& existing.height == payload.height();
		long born = existing == null ? ticks : existing.born;
		if (!reuse) {
			remove(payload.player());
			// The 32-entry cap only blocks new textures; updates to existing ones still go
			// through.
			if (PREVIEWS.size() >= 32) {
				return;
			}
		}
		NativeImage pixels = reuse ? existing.dynamic.getPixels()
				: new NativeImage(payload.width(), payload.height(), false);
		for (int y = 0; y < payload.height(); y++) {
			for (int x = 0; x < payload.width(); x++) {
				int i = (x + y * payload.width()) * 2;
				pixels.setPixelABGR(x, y, InventoryPreview.decode(
						((payload.pixels()[i] & 0xff) << 8)
								| (payload.pixels()[i + 1] & 0xff)));
			}
		}
		if (reuse) {
			existing.dynamic.upload();
			existing.expires = ticks + 400;
		} else {
			// One texture id per player, so a re-registration replaces that player's earlier
			// texture id.
			Identifier id = Identifier.fromNamespaceAndPath("rpg_animation",
					"inventory_preview/" + payload.player());
			DynamicTexture texture = new DynamicTexture(
					() -> "Shared inventory preview", pixels);
			Minecraft.getInstance().getTextureManager().register(id, texture);
			Preview created = new Preview(id, texture, payload.width(),
					payload.height(), ticks + 400);
			created.born = born;
			PREVIEWS.put(payload.player(), created);
		}
	}

	public static void draw(UUID player, PoseStack stack,
			SubmitNodeCollector collector, int light) {
		if (!ClientConfig.VIEW_INVENTORY_PREVIEW.get()) {
			return;
		}
		Preview preview = PREVIEWS.get(player);
		if (preview == null) {
			return;
		}
		if (DIAGNOSTICS) {
			drawnPanels++;
		}
		// Age since the first preview, in ticks including the partial tick, for a smooth grow-in.
		double age = ticks + Minecraft.getInstance().getDeltaTracker()
				.getGameTimeDeltaPartialTick(false) - preview.born;
		int tint = -1;
		// Half-width: 0.3312 when the eased value is 0 and 0.36 when it is 1; h keeps the image's
		// aspect ratio.
		float w = (float) (0.36 * (0.92 + 0.08 * MotionCurve.ease(age / 4)));
		float h = w * preview.height / preview.width;
		collector.submitCustomGeometry(stack,
				RenderTypes.entityCutout(preview.texture, false), (pose, buffer) -> {
					// Draws two quads: the front at z +0.001 and the back at -0.001 with x
					// mirrored and the normal reversed, so the image reads correctly from both
					// sides.
					for (int side = 0; side < 2; side++) {
						for (int i = 0; i < 4; i++) {
							float x = (i < 2 ? -w : w) * (side == 0 ? 1 : -1);
							float y = i == 0 || i == 3 ? h : -h;
							// 15728880 packs full block and sky light, so the panel is drawn fully
							// bright.
							buffer.addVertex(pose, x, y, side == 0 ? 0.001F : -0.001F)
									.setColor(tint)
									.setUv(i < 2 ? 0 : 1, i == 0 || i == 3 ? 0 : 1)
									.setOverlay(OverlayTexture.NO_OVERLAY)
									.setLight(15728880)
									.setNormal(pose, 0, 0, side == 0 ? 1 : -1);
						}
					}
				});
	}

	/**
	 * Releases the texture along with the map entry, so the texture manager does not keep stale
	 * textures.
	 */
	private static void remove(UUID id) {
		Preview old = PREVIEWS.remove(id);
		if (old != null) {
			Minecraft.getInstance().getTextureManager().release(old.texture);
		}
	}

	@SubscribeEvent
	public static void tick(ClientTickEvent.Post event) {
		Minecraft mc = Minecraft.getInstance();
		// Counts every client tick, including while paused, and drives both preview expiry and the
		// age used by draw.
		ticks++;
		if (level != mc.level) {
			clear();
			level = mc.level;
		}
		// Logs a diagnostic line every 100 ticks when the system property is set.
		if (DIAGNOSTICS && mc.level != null && ticks >= diagnosticAt) {
			diagnosticAt = ticks + 100;
			Screen screen = mc.gui.screen();
			LogUtils.getLogger().info(
					"RPG preview diagnostic: screen={} lastContainer={} renderEvent={} policy={} consent={} captureEnabled={} crop={} pending={} sent={} received={} textures={} drawn={}",
					screen == null ? "none" : screen.getClass().getName(),
					lastContainer, observedContainerRender, serverAllowed,
					ClientConfig.SHARE_INVENTORY_PREVIEW.get(), enabled(), crop != null,
					pending, sentImages, receivedImages, PREVIEWS.size(), drawnPanels);
			observedContainerRender = false;
		}
		// Closing the screen drops the crop and bumps the generation, which invalidates any
		// capture still in flight.
		if (crop != null && mc.gui.screen() != crop.screen) {
			crop = null;
			generation++;
		}
		// Sends a width-0 stop message once, when the supported screen is gone or sharing is
		// switched off.
		if (shared && (PreviewScreens.bounds(mc.gui.screen()) == null || !enabled())
				&& mc.player != null) {
			ClientPacketDistributor.sendToServer(new InventoryPreviewRequest(
					changes.revision(), 0, 0, new byte[0]));
			shared = false;
			crop = null;
			changes.invalidate();
			generation++;
		}
		boolean hidden = !ClientConfig.VIEW_INVENTORY_PREVIEW.get()
				|| !ClientConfig.VIEW_ACTIVITY.get()
				|| !ClientConfig.ACTIVITY_PANEL.get();
		var iterator = PREVIEWS.values().iterator();
		while (iterator.hasNext()) {
			Preview preview = iterator.next();
			// Previews expire 400 ticks after their last update; hiding previews releases all of
			// them.
			if (preview.expires > ticks && !hidden) {
				continue;
			}
			mc.getTextureManager().release(preview.texture);
			iterator.remove();
		}
	}

	private static void clear() {
		CAPTURE_RATE.reset();
		diagnosticAt = 0;
		drawnPanels = 0;
		receivedImages = 0;
		sentImages = 0;
		lastContainer = "none";
		observedContainerRender = false;
		generation++;
		serverAllowed = false;
		changes.invalidate();
		// Iterates over a copy because remove() modifies the map.
		for (UUID id : new ArrayList<>(PREVIEWS.keySet())) {
			remove(id);
		}
		crop = null;
		shared = false;
		nextCapture = 0;
	}

	@SubscribeEvent
	public static void logout(ClientPlayerNetworkEvent.LoggingOut e) {
		// level is set to null after clear(), so the next tick sees any new level as a change and
		// clears again.
		clear();
		level = null;
	}
}
