/*
 * Runs a short pickup animation when a player actually gains items from an item entity, telling
 * the player and everyone tracking them. ACTIVE holds the game time each animation started. tick
 * ends it after PickupSequence.DURATION or once the player becomes ineligible, and damage, logout,
 * a dimension change or a teleport end it early. A player who starts tracking mid-animation is
 * sent the current age.
 */
package dev.melmelin.rpganimation;

import dev.melmelin.rpganimation.animation.PickupSequence;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "rpg_animation")
public final class PickupAnimationServer {
    /**
     * Start game time per player; an entry exists only while an animation is running.
     */
    private static final Map<UUID, Long> ACTIVE = new HashMap<>();

    private static boolean eligible(ServerPlayer p) {
        // A player in the hurt flash, using an item, or running a drop, bed or intro animation
        // gets none.
        return p.isAlive() && !p.isSpectator() && !p.isSleeping()
                && p.hurtTime == 0 && !p.isUsingItem()
                && !DropAnimationServer.isRunning(p) && !BedAnimationServer.isRunning(p)
                && !IntroServer.isRunning(p);
    }

    @SubscribeEvent
    public static void pickedUp(ItemEntityPickupEvent.Post event) {
        if (!(event.getPlayer() instanceof ServerPlayer p)) return;
        // The context pickup is tried only when items were received, and begin runs only when that
        // call returns false.
        if (PickupSequence.received(event.getOriginalStack().getCount(), event.getCurrentStack().getCount())
                && !ContextAnimationServer.pickup(p, event.getOriginalStack())) begin(p);
    }

    private static void begin(ServerPlayer p) {
        if (!eligible(p)) return;
        long now = p.level().getGameTime();
        Long previous = ACTIVE.get(p.getUUID());
        // The animation runs for 12 ticks; a pickup during it does not restart it
        if (previous != null && now - previous < PickupSequence.DURATION) return;
        // Recorded only after the eligibility and restart checks pass.
        ACTIVE.put(p.getUUID(), now);
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                p, new PickupPayload(p.getUUID(), 0, true));
    }

    private static void stop(ServerPlayer p) {
        // Sends the stop payload only if an animation was recorded, so repeated stops send
        // nothing.
        if (ACTIVE.remove(p.getUUID()) != null) PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                p, new PickupPayload(p.getUUID(), 0, false));
    }

    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) return;
        Long start = ACTIVE.get(p.getUUID());
        // With a start at 100 and a DURATION of 12, the animation ends on the tick where game time
        // reaches 112.
        if (start != null && (!eligible(p)
                || p.level().getGameTime() - start >= PickupSequence.DURATION)) stop(p);
    }

    @SubscribeEvent
    public static void tracking(PlayerEvent.StartTracking e) {
        if (!(e.getEntity() instanceof ServerPlayer viewer)
                || !(e.getTarget() instanceof ServerPlayer p)) return;
        Long start = ACTIVE.get(p.getUUID());
        if (start != null && eligible(p)) {
            int age = (int) (p.level().getGameTime() - start);
            // A viewer arriving at age 5 is sent 5, so its playback lines up with the others.
            if (age >= 0 && age < PickupSequence.DURATION)
                PacketDistributor.sendToPlayer(viewer,
                        new PickupPayload(p.getUUID(), age, true));
        }
    }

    @SubscribeEvent
    public static void untracking(PlayerEvent.StopTracking e) {
        // Sent even with no animation running, so the departing viewer drops any state for this
        // player.
        if (e.getEntity() instanceof ServerPlayer viewer
                && e.getTarget() instanceof ServerPlayer p)
            PacketDistributor.sendToPlayer(viewer, new PickupPayload(p.getUUID(), 0, false));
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
    public static void stopped(ServerStoppedEvent e) {
        // Sends nothing, because the server has stopped.
        ACTIVE.clear();
    }

    static void resetAfterTeleport(ServerPlayer p) {
        // Ends the animation exactly as the other early stops do.
        stop(p);
    }
}
