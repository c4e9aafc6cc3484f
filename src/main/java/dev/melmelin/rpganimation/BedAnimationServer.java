/*
 * Server side of the lie-down and get-up bed animations, one run per player in ACTIVE. begin
 * starts a lie-down run while the player sleeps; captureExit snapshots the bed position and facing
 * while the player is still asleep, and exit uses that snapshot to start a get-up run once the
 * player is awake. Each tick checks the run against its phase, a time limit and how far the player
 * has moved, and stop removes it and sends an inactive payload. Damage, logout, dimension change
 * and teleport reset also end the run, and IntroServer.finish is called before either run starts.
 */
package dev.melmelin.rpganimation;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.Direction;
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
public final class BedAnimationServer {
    private record Run(long start, Vec3 origin, Vec3 bed, float yaw, float pitch,
                       boolean exiting, int facing, boolean reluctant) {
        BedAnimationPayload payload(ServerPlayer player) {
            return new BedAnimationPayload(player.getUUID(), (int) (player.level().getGameTime() - start),
                    true, origin, bed, yaw, pitch, exiting, facing, reluctant);
        }
    }

    private static final Map<UUID, Run> ACTIVE = new HashMap<>();

    /**
     * The origin must be within 8 blocks (64 squared) of the player; the current sleeping position
     * is stored as the bed point.
     */
    public static void begin(ServerPlayer player, Vec3 origin, float yaw, float pitch) {
        if (!player.isSleeping() || player.getBedOrientation() == null || !player.isAlive()
                || origin.distanceToSqr(player.position()) > 64) return;
        IntroServer.finish(player);
        Run run = new Run(player.level().getGameTime(), origin, player.position(),
                yaw, pitch, false, facing(player.getBedOrientation()), false);
        ACTIVE.put(player.getUUID(), run);
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, run.payload(player));
    }

    /**
     * NORTH and any non-horizontal direction map to 0, then clockwise: EAST 1, SOUTH 2, WEST 3.
     */
    private static int facing(Direction d) {
        return switch (d) { case EAST -> 1; case SOUTH -> 2; case WEST -> 3; default -> 0; };
    }

    public record ExitStart(Vec3 bed, int facing) {}

    /**
     * Returns null unless the player is still asleep, so this has to be called before waking,
     * while exit only acts once the player is awake.
     */
    public static ExitStart captureExit(ServerPlayer player) {
        Run run = ACTIVE.get(player.getUUID());
        // No exit start while a lie-down run is still inside its first 64 ticks.
        if (!player.isSleeping() || player.getBedOrientation() == null || !player.isAlive()
                || player.hurtTime > 0 || run != null && !run.exiting
                && player.level().getGameTime() - run.start < 64) return null;
        return new ExitStart(player.position(), facing(player.getBedOrientation()));
    }

    /**
     * Any existing run is stopped first; the get-up is refused beyond 4 blocks (16 squared) from
     * the captured bed point, and one run in three, on average, is the reluctant variant.
     */
    public static void exit(ServerPlayer player, ExitStart snapped) {
        stop(player);
        if (snapped == null || player.isSleeping() || !player.isAlive() || player.hurtTime > 0
                || player.isPassenger() || snapped.bed.distanceToSqr(player.position()) > 16) return;
        IntroServer.finish(player);
        Run run = new Run(player.level().getGameTime(), player.position(), snapped.bed,
                player.getYRot(), player.getXRot(), true, snapped.facing,
                player.getRandom().nextInt(3) == 0);
        ACTIVE.put(player.getUUID(), run);
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, run.payload(player));
    }

    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Run run = ACTIVE.get(player.getUUID());
        if (run == null) return;
        // Lie-down runs need the player asleep and exit runs awake; limits are 64 ticks lying
        // down, 70 getting up and 86 reluctant; lying down allows 0.5 blocks from the bed (0.25
        // squared), getting up 0.2 blocks from the start (0.04 squared).
        if (!player.isAlive() || player.isPassenger()
                || player.isSleeping() == run.exiting
                || player.level().getGameTime() - run.start >= (run.exiting ? (run.reluctant ? 86 : 70) : 64)
                || (run.exiting ? run.origin : run.bed).distanceToSqr(player.position()) > (run.exiting ? 0.04 : 0.25)) {
            stop(player);
        }
    }

    public static boolean isRunning(ServerPlayer player) { return ACTIVE.containsKey(player.getUUID()); }

    private static void stop(ServerPlayer player) {
        if (ACTIVE.remove(player.getUUID()) != null) {
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, BedAnimationPayload.stop(player.getUUID()));
        }
    }

    @SubscribeEvent
    public static void tracking(PlayerEvent.StartTracking event) {
        if (event.getEntity() instanceof ServerPlayer viewer && event.getTarget() instanceof ServerPlayer actor) {
            Run run = ACTIVE.get(actor.getUUID());
            // Only resent when sleep state still matches the phase, so a run that tick has not yet
            // cancelled is not replayed.
            if (run != null && actor.isSleeping() != run.exiting) PacketDistributor.sendToPlayer(viewer, run.payload(actor));
        }
    }

    @SubscribeEvent
    public static void untracking(PlayerEvent.StopTracking event) {
        if (event.getEntity() instanceof ServerPlayer viewer && event.getTarget() instanceof ServerPlayer actor) {
            PacketDistributor.sendToPlayer(viewer, BedAnimationPayload.stop(actor.getUUID()));
        }
    }

    @SubscribeEvent
    public static void damage(LivingIncomingDamageEvent event) {
        // Any incoming damage to a player ends the run, even damage later cancelled.
        if (event.getEntity() instanceof ServerPlayer player) stop(player);
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) stop(player);
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) stop(player);
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) { ACTIVE.clear(); }

    /**
     * Unlike BasicActionServer, this class keeps no motion snapshot, so stopping the run is the
     * whole reset.
     */
    static void resetAfterTeleport(ServerPlayer p) { stop(p); }
}
