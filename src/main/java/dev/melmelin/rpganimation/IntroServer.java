/*
 * Runs a one-time intro animation per player on the server and also allows replays through
 * preview. Login queues players without INTRO_SEEN in PENDING. The tick handler then starts the
 * intro, recording the start tick and position in ACTIVE and sending an ObserverPayload to viewers
 * and a SequencePayload to the player. Runs end through finish, which sends the matching end
 * packets. A run that lasts DURATION ticks with the player still eligible and near the start
 * position is followed by the brush context clip.
 */
package dev.melmelin.rpganimation;

import dev.melmelin.rpganimation.animation.ContextClip;
import dev.melmelin.rpganimation.animation.PreviewCooldown;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "rpg_animation")
public final class IntroServer {
    /**
     * Intro length in game ticks; the server ends the run after this many ticks even if the client
     * never reports finishing.
     */
    private static final long DURATION = 96;
    /**
     * Players still owed the automatic intro; emptied when it starts, or on logout or dimension
     * change.
     */
    private static final Set<UUID> PENDING = new HashSet<>();
    private static final Map<UUID, Playback> ACTIVE = new HashMap<>();
    private static final PreviewCooldown PREVIEW_COOLDOWN = new PreviewCooldown();

    /**
     * Start tick and start position; moving more than about 0.71 blocks (squared distance over
     * 0.5) from origin ends the run.
     */
    private record Playback(long startedAt, Vec3 origin) {
    }

    public static boolean isRunning(ServerPlayer player) {
        return ACTIVE.containsKey(player.getUUID());
    }

    private static long clock(ServerPlayer player) {
        return player.level().getGameTime();
    }

    private static boolean eligible(ServerPlayer player) {
        // Unlike the drop check, the player must be on the ground, not riding, not in
        // fluid and not gliding. Losing eligibility ends a running intro.
        return player.isAlive() && player.onGround() && !player.isPassenger() && !player.isInWater()
            && !player.isInLava() && !player.isSpectator()
            && !player.isSleeping() && !BedAnimationServer.isRunning(player)
            && !player.isFallFlying() && player.hurtTime == 0;
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!player.getData(RpgAnimation.INTRO_SEEN)) PENDING.add(player.getUUID());
    }

    public static void preview(ServerPlayer player) {
        long now = clock(player);
        var id = player.getUUID();
        if (!PREVIEW_COOLDOWN.claim(id, now)) return;
        if (eligible(player) && !ACTIVE.containsKey(id)) {
            // Removing the pending entry stops the automatic start this session, but INTRO_SEEN is
            // not set here, so the next login queues it again.
            PENDING.remove(id);
            start(player);
        }
    }

    private static void start(ServerPlayer player) {
        ACTIVE.put(player.getUUID(), new Playback(clock(player), player.position()));
        PREVIEW_COOLDOWN.reserve(player.getUUID(), clock(player));
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
            new ObserverPayload(player.getUUID(), 0, true));
        PacketDistributor.sendToPlayer(player, new SequencePayload(true));
    }

    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        var id = player.getUUID();
        var run = ACTIVE.get(id);
        // Completed in place: end the intro and follow up with the brush clip
        if (run != null && clock(player) - run.startedAt() >= DURATION && eligible(player)
            && run.origin().distanceToSqr(player.position()) <= 0.5) {
            finish(player);
            // tickCount % 4 picks a variant from 0 to 3 from the player's age, e.g. tickCount 1234
            // gives 2.
            ContextAnimationServer.begin(player, ContextClip.BRUSH, player.tickCount % 4);
            // Clearing run keeps the next check from calling finish a second time on the same run.
            run = null;
        }
        // A run that reached DURATION here failed the completion test above, so it ends without
        // the brush clip; shorter runs end here when eligibility is lost or the player moves away.
        if (run != null && (clock(player) - run.startedAt() >= DURATION || !eligible(player)
            || run.origin().distanceToSqr(player.position()) > 0.5)) {
            finish(player);
        }
        // Waits until the player has existed 40 ticks and is eligible; INTRO_SEEN is set at start,
        // so an intro cut short is not replayed at the next login.
        if (PENDING.contains(id) && player.tickCount >= 40 && eligible(player)) {
            PENDING.remove(id);
            player.setData(RpgAnimation.INTRO_SEEN, true);
            start(player);
            return;
        }
    }

    @SubscribeEvent
    public static void damage(LivingIncomingDamageEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) finish(player);
    }

    public static void clientFinished(ServerPlayer player) {
        var run = ACTIVE.get(player.getUUID());
        // Computed before finish, which removes the entry; the window is one tick wider than the
        // tick handler's, e.g. age 95 counts as complete when DURATION is 96.
        boolean completed = run != null && clock(player) - run.startedAt() >= DURATION - 1
            && eligible(player)
            && run.origin().distanceToSqr(player.position()) <= 0.5;
        finish(player);
        if (completed) ContextAnimationServer.begin(player, ContextClip.BRUSH, player.tickCount % 4);
    }

    public static void finish(ServerPlayer player) {
        // No run means no packets, so damage, logout and the tick handler can call this freely.
        if (ACTIVE.remove(player.getUUID()) == null) return;
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
            new ObserverPayload(player.getUUID(), 0, false));
        PacketDistributor.sendToPlayer(player, new SequencePayload(false));
    }

    @SubscribeEvent
    public static void tracking(PlayerEvent.StartTracking event) {
        if (!(event.getEntity() instanceof ServerPlayer viewer)
            || !(event.getTarget() instanceof ServerPlayer actor)) return;
        var run = ACTIVE.get(actor.getUUID());
        if (run == null) return;
        long age = clock(actor) - run.startedAt();
        // Only ages from 0 to DURATION - 1 are sent, e.g. age 96 sends nothing because the run is
        // already due to end.
        if (age >= 0 && age < DURATION)
            PacketDistributor.sendToPlayer(viewer,
                new ObserverPayload(actor.getUUID(), (int) age, true));
    }

    @SubscribeEvent
    public static void untracking(PlayerEvent.StopTracking event) {
        // Sent whenever tracking stops, whether or not an intro is running.
        if (event.getEntity() instanceof ServerPlayer viewer
            && event.getTarget() instanceof ServerPlayer actor)
            PacketDistributor.sendToPlayer(viewer,
                new ObserverPayload(actor.getUUID(), 0, false));
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) finish(player);
        // Pending and cooldown entries are dropped for any logged-out entity, outside the
        // ServerPlayer check.
        PENDING.remove(event.getEntity().getUUID());
        PREVIEW_COOLDOWN.forget(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // Changing dimension cancels a queued intro for this session.
        PENDING.remove(event.getEntity().getUUID());
        if (event.getEntity() instanceof ServerPlayer player) finish(player);
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        PENDING.clear();
        ACTIVE.clear();
        PREVIEW_COOLDOWN.clear();
    }
}
