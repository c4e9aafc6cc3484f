/*
 * Collects small inventory images from players who share them and relays each image to nearby
 * players who have subscribed to previews. accept stores the latest image for each sender in a
 * Frame and bumps its version only when the pixels or size change. Every fifth tick, tick
 * recomputes each sender's audience and policy, and sends the policy to the sender only when it
 * changes. It then sends the frame to each viewer whose recorded version differs, within one byte
 * budget shared per second. A payload with width 0 and no pixels tells a viewer to drop a preview,
 * and width -1 keeps it alive.
 */
package dev.melmelin.rpganimation;

import dev.melmelin.rpganimation.animation.ByteBudget;
import dev.melmelin.rpganimation.animation.InventoryPreview;
import dev.melmelin.rpganimation.animation.PreviewCadence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "rpg_animation")
public final class InventoryPreviewServer {
    /**
     * Per-sender gate on how often accept takes a request, created on the first request and
     * checked against PREVIEW_INTERVAL.
     */
    private static final Map<UUID, PreviewCadence> NEXT = new HashMap<>();
    /**
     * Latest frame per sender; an entry exists only after a non-empty image was accepted and is
     * removed by clear.
     */
    private static final Map<UUID, Frame> FRAMES = new HashMap<>();
    /**
     * Last policy sent to each sender; accept refuses images until tick has stored an allowed
     * policy here.
     */
    private static final Map<UUID, PreviewPolicyPayload> POLICIES = new HashMap<>();
    /**
     * Single budget shared by every sender, consumed in tick under the key of the current second,
     * tick count divided by 20.
     */
    private static final ByteBudget OUTPUT = new ByteBudget();

    /**
     * recipients maps a viewer to the version it last received, and tick resends whenever that
     * differs from version. received is the tick of the last accepted request and drives the
     * timeout. sourceRevision echoes the client's revision so keep-alives can be matched.
     */
    private static final class Frame {
        InventoryPreviewPayload image;
        long received;
        int version;
        int sourceRevision;
        final Map<UUID, Integer> recipients = new HashMap<>();
    }

    /**
     * Viewers must be in the same level, within range and in line of sight. The range is the
     * smallest of 24, the viewer's requested distance and the config value. For example, 32, 24
     * and 16 give 16, compared as its square, 256. The list stops at PREVIEW_RECIPIENTS entries.
     */
    private static List<ServerPlayer> audience(ServerPlayer p) {
        ArrayList<ServerPlayer> result = new ArrayList<>();
        for (ServerPlayer viewer : p.level().getServer().getPlayerList().getPlayers()) {
            SubscriptionRequest sub = ActivityServer.subscription(viewer.getUUID());
            if (viewer == p || sub == null || !sub.previews() || viewer.level() != p.level()) continue;
            int range = Math.min(24, Math.min(sub.distance(), ServerConfig.ACTIVITY_RANGE.get()));
            if (viewer.distanceToSqr(p) <= range * range && p.hasLineOfSight(viewer)) {
                result.add(viewer);
                // The cap counts only viewers that passed every check, so the earliest eligible
                // players in the player list win.
                if (result.size() >= ServerConfig.PREVIEW_RECIPIENTS.get()) break;
            }
        }
        return result;
    }

    /**
     * Removes the viewer from every frame it was receiving and sends an empty payload for each
     * one. Because getOrDefault then yields -1 and versions start at 1, the next tick resends the
     * full image if the viewer still qualifies.
     */
    public static void subscriptionChanged(ServerPlayer viewer) {
        for (var entry : FRAMES.entrySet()) {
            if (entry.getValue().recipients.remove(viewer.getUUID()) != null)
                PacketDistributor.sendToPlayer(viewer, new InventoryPreviewPayload(entry.getKey(), 0, 0, new byte[0]));
        }
    }

    public static void accept(ServerPlayer p, InventoryPreviewRequest request) {
        if (!InventoryPreview.valid(request.width(), request.height(), request.pixels().length)) return;
        // A stop request returns before the cadence and policy checks, so it is never throttled or
        // refused.
        if (request.width() == 0) {
            clear(p);
            return;
        }
        long now = p.level().getServer().getTickCount();
        if (!NEXT.computeIfAbsent(p.getUUID(), id -> new PreviewCadence())
                .acquire(now, ServerConfig.PREVIEW_INTERVAL.get())) return;
        PreviewPolicyPayload policy = POLICIES.get(p.getUUID());
        // A null policy means tick has not yet run for this player since login, a dimension change
        // or a stop.
        if (!ServerConfig.ACTIVITY.get() || !ServerConfig.PREVIEWS.get() || policy == null || !policy.allowed()
                || !p.isAlive() || p.isSpectator()) return;
        Frame frame = FRAMES.get(p.getUUID());
        // A width of -1 only refreshes the current frame; an unknown revision gets the policy resent
        if (request.width() == -1) {
            if (frame == null || frame.sourceRevision != request.revision())
                PacketDistributor.sendToPlayer(p, policy);
            else frame.received = now;
            return;
        }
        // Images wider than the configured maximum are dropped, not scaled.
        if (request.width() > ServerConfig.PREVIEW_WIDTH.get()) return;
        if (frame == null) {
            frame = new Frame();
            FRAMES.put(p.getUUID(), frame);
        }
        // Arrays.equals compares content, so resubmitting identical pixels leaves version alone
        // and viewers get no resend. A new frame has no image, so its first image always sets
        // version to 1.
        if (frame.image == null || frame.image.width() != request.width() || frame.image.height() != request.height() || !Arrays.equals(frame.image.pixels(), request.pixels())) {
            frame.image = new InventoryPreviewPayload(p.getUUID(), request.width(), request.height(), request.pixels());
            frame.version++;
        }
        // Stored even when the image is unchanged, so a later keep-alive with this revision is
        // accepted.
        frame.sourceRevision = request.revision();
        frame.received = now;
    }

    /**
     * Recipients that are offline are skipped. The cadence and policy entries are left for the
     * caller to remove.
     */
    private static void clear(ServerPlayer p) {
        Frame frame = FRAMES.remove(p.getUUID());
        if (frame == null) return;
        for (UUID id : frame.recipients.keySet()) {
            ServerPlayer viewer = p.level().getServer().getPlayerList().getPlayer(id);
            if (viewer != null)
                PacketDistributor.sendToPlayer(viewer, new InventoryPreviewPayload(p.getUUID(), 0, 0, new byte[0]));
        }
    }

    @SubscribeEvent
    public static void tick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        long now = server.getTickCount();
        // Runs once every 5 server ticks.
        if (now % 5 != 0) return;
        ArrayList<ServerPlayer> players = new ArrayList<>(server.getPlayerList().getPlayers());
        // Shift the starting player every second so the shared byte budget is spread across senders
        if (!players.isEmpty()) Collections.rotate(players, (int) ((now / 20) % players.size()));
        for (ServerPlayer p : players) {
            SubscriptionRequest senderSubscription = ActivityServer.subscription(p.getUUID());
            boolean enabled = senderSubscription != null && senderSubscription.sharingPreview()
                    && ServerConfig.ACTIVITY.get() && ServerConfig.PREVIEWS.get()
                    && p.isAlive() && !p.isSpectator();
            // The audience is built only when the sender itself has sharingPreview on and the
            // server settings allow previews.
            List<ServerPlayer> viewers = enabled ? audience(p) : List.of();
            // allowed also needs at least one viewer, so a sender with nobody in range is told to
            // stop.
            PreviewPolicyPayload policy = new PreviewPolicyPayload(
                    enabled && !viewers.isEmpty(), ServerConfig.PREVIEW_WIDTH.get(),
                    ServerConfig.PREVIEW_INTERVAL.get());
            // put returns the previous policy; record equality sends only on a change, and on the
            // first tick because equals(null) is false.
            if (!policy.equals(POLICIES.put(p.getUUID(), policy))) PacketDistributor.sendToPlayer(p, policy);

            Frame frame = FRAMES.get(p.getUUID());
            if (frame == null) continue;
            // With a PREVIEW_INTERVAL of 20, a frame is cleared after 20 * 3 + 40 = 100 ticks
            // without a request. The width check covers a maximum lowered after the frame was
            // stored.
            if (!policy.allowed()
                    || now - frame.received > ServerConfig.PREVIEW_INTERVAL.get() * 3L + 40
                    || frame.image.width() > ServerConfig.PREVIEW_WIDTH.get()) {
                clear(p);
                continue;
            }
            HashSet<UUID> wanted = new HashSet<>();
            for (ServerPlayer viewer : viewers) {
                UUID id = viewer.getUUID();
                wanted.add(id);
                if (frame.recipients.getOrDefault(id, -1) != frame.version) {
                    // The cost is the pixel bytes plus 32. If the budget refuses, the viewer is
                    // not recorded and gets another try on the next pass.
                    if (!OUTPUT.take(now / 20, frame.image.pixels().length + 32, ServerConfig.PREVIEW_BYTES.get())) continue;
                    PacketDistributor.sendToPlayer(viewer, frame.image);
                    frame.recipients.put(id, frame.version);
                } else if (now % 20 == 0) {
                    // Viewer already has this version; a width of -1 keeps it alive
                    PacketDistributor.sendToPlayer(viewer, new InventoryPreviewPayload(p.getUUID(), -1, 0, new byte[0]));
                }
            }
            // Iterates over a copy because entries are removed inside the loop. Viewers no longer
            // wanted get an empty payload.
            for (UUID id : new ArrayList<>(frame.recipients.keySet())) {
                if (wanted.contains(id)) continue;
                ServerPlayer viewer = server.getPlayerList().getPlayer(id);
                if (viewer != null)
                    PacketDistributor.sendToPlayer(viewer, new InventoryPreviewPayload(p.getUUID(), 0, 0, new byte[0]));
                frame.recipients.remove(id);
            }
        }
    }
    /**
     * Dropping the policy makes accept refuse images until tick stores a fresh one.
     */
    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent e) { if (e.getEntity() instanceof ServerPlayer p) { clear(p); NEXT.remove(p.getUUID()); POLICIES.remove(p.getUUID()); } }
    @SubscribeEvent public static void dimension(PlayerEvent.PlayerChangedDimensionEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) { clear(p); NEXT.remove(p.getUUID()); POLICIES.remove(p.getUUID()); }
    }
    /**
     * Also resets the shared budget, so a restarted server starts with it empty.
     */
    @SubscribeEvent public static void stop(ServerStoppedEvent e) { NEXT.clear(); FRAMES.clear(); POLICIES.clear(); OUTPUT.reset(); }
}
