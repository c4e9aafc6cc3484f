/*
 * Tracks on the server which players are playing the item-drop animation and tells clients when it
 * starts and ends. An item toss calls dropped, which records the start game tick per player in
 * ACTIVE and broadcasts a start DropPayload. The tick handler ends it once DURATION ticks pass or
 * the player stops being eligible, and damage, logout, dimension change and teleport end it early.
 * Viewers who start tracking mid-animation get its current age so their client can join partway
 * through.
 */
package dev.melmelin.rpganimation;

import dev.melmelin.rpganimation.animation.DropSequence;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "rpg_animation")
public final class DropAnimationServer {
    private static final long DURATION = DropSequence.DURATION;
    /**
     * Start game tick per player UUID; an entry exists only while the animation runs, and it is
     * removed only by stop or by clearing on server stop.
     */
    private static final Map<UUID, Long> ACTIVE = new HashMap<>();

    /**
     * The same test gates a new start and keeps a running animation alive each tick; it also rules
     * out players in the bed or intro animation.
     */
    private static boolean eligible(ServerPlayer p) {
        return p.isAlive() && !p.isSpectator() && !p.isSleeping()
            && p.hurtTime == 0 && !p.isUsingItem()
            && !BedAnimationServer.isRunning(p) && !IntroServer.isRunning(p);
    }

    public static void dropped(ServerPlayer p) {
        if (!eligible(p)) return;
        var id = p.getUUID();
        long now = p.level().getGameTime();
        Long previous = ACTIVE.get(id);
        // A second toss less than DURATION ticks after the recorded start is ignored: no restart
        // and no packet.
        if (previous != null && now - previous < DURATION) return;
        ACTIVE.put(id, now);
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(p,
            new DropPayload(id, 0, true));
    }

    @SubscribeEvent
    public static void toss(ItemTossEvent e) {
        if (e.getPlayer() instanceof ServerPlayer p) dropped(p);
    }

    public static boolean isRunning(ServerPlayer p) { return ACTIVE.containsKey(p.getUUID()); }

    private static void stop(ServerPlayer p) {
        // The end packet goes out only when an entry was actually removed, so repeated stops from
        // several events send nothing extra.
        if (ACTIVE.remove(p.getUUID()) != null)
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(p,
                new DropPayload(p.getUUID(), 0, false));
    }

    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) return;
        var start = ACTIVE.get(p.getUUID());
        // Ends the animation when ticks since start reach DURATION, or earlier as soon as
        // eligibility is lost.
        if (start != null && (!eligible(p) || p.level().getGameTime() - start >= DURATION))
            stop(p);
    }

    @SubscribeEvent
    public static void tracking(PlayerEvent.StartTracking e) {
        if (!(e.getEntity() instanceof ServerPlayer viewer)
            || !(e.getTarget() instanceof ServerPlayer p)) return;
        var start = ACTIVE.get(p.getUUID());
        if (start == null || !eligible(p)) return;
        // Ticks since the start, sent as elapsed so the new viewer's client begins partway through
        // instead of from zero.
        int age = (int) (p.level().getGameTime() - start);
        if (age >= 0 && age < DURATION)
            PacketDistributor.sendToPlayer(viewer, new DropPayload(p.getUUID(), age, true));
    }

    @SubscribeEvent
    public static void untracking(PlayerEvent.StopTracking e) {
        // Sent on every untracking, whether or not an animation ran, so the viewer's client drops
        // any drop state it holds for that player.
        if (e.getEntity() instanceof ServerPlayer viewer
            && e.getTarget() instanceof ServerPlayer p)
            PacketDistributor.sendToPlayer(viewer, new DropPayload(p.getUUID(), 0, false));
    }

    @SubscribeEvent
    public static void damage(LivingIncomingDamageEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) stop(p);
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) stop(p);
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) stop(p);
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent e) { ACTIVE.clear(); }

    /**
     * Package-private hook that ends the animation the same way as damage or logout.
     */
    static void resetAfterTeleport(ServerPlayer p) { stop(p); }
}
