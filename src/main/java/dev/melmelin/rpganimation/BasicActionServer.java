/*
 * Keeps one short server-side action animation per player and sends it to that player and to
 * everyone tracking them. Actions come from explicit calls (block use, mounting, page turns), from
 * tick-to-tick motion comparisons in transitions, and from arrows or rockets a player fires. Each
 * player tick runs transitions first and then ends the active run once its duration passes or a
 * cancel rule matches, sending an inactive payload. ACTIVE holds the running action and MOTION the
 * previous tick's movement snapshot; both are keyed by player UUID and cleared on logout,
 * dimension change, clone, teleport reset and server stop. New trackers get the current run, and
 * players who stop tracking get a stop payload.
 */
package dev.melmelin.rpganimation;

import dev.melmelin.rpganimation.animation.BasicAction;
import dev.melmelin.rpganimation.animation.EquipTransition;
import dev.melmelin.rpganimation.animation.MountCompatibility;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "rpg_animation")
public final class BasicActionServer {

    /**
     * The start game time is stored instead of an elapsed count, so a payload built later, such as
     * for a new tracker, reports how far the run has progressed; x, y, z hold the origin the
     * animation plays from.
     */
    private record Run(BasicAction action, long start, boolean offhand, double x, double y, double z) {
        BasicActionPayload payload(ServerPlayer p) {
            // Elapsed ticks are the current game time minus start, so a run started at 1000 and
            // sent at 1012 reports 12; the fifth argument marks the payload as active.
            return new BasicActionPayload(p.getUUID(), action.ordinal(), (int) (p.level().getGameTime() - start), offhand, true, x, y, z);
        }
    }

    /**
     * At most one running action per player; a new start replaces the entry and stop removes it.
     */
    private static final Map<UUID, Run> ACTIVE = new HashMap<>();

    /**
     * Values from the previous tick that transitions compares against the current ones to detect
     * edges such as landing, takeoff or leaving water.
     */
    private static final class MotionState {
        boolean grounded;
        boolean water;
        boolean swimming;
        boolean sleeping;
        boolean gliding;
        String sophisticatedBackpack;
        String travelersBackpack;
        /**
         * Highest Y reached since the player last stood on ground, swam, climbed, rode or flew,
         * used to measure fall height.
         */
        double top;
        int sleepTicks;
        /**
         * Countdown windows: an exit or landing animation fires only if ground is reached before
         * they run out.
         */
        int exitWaterTicks;
        int flightLandingTicks;
        Entity vehicle;
        Vec3 position;
        /**
         * Earliest game time at which page may start another page turn.
         */
        long pageAfter;
    }

    private static final Map<UUID, MotionState> MOTION = new HashMap<>();

    public static void start(ServerPlayer p, BasicAction action, InteractionHand hand) {
        start(p, action, hand, p.position());
    }

    /**
     * A new action is refused while sleeping unless it is SLEEP_SETTLE, and while an intro or bed
     * animation runs for this player.
     */
    private static void start(ServerPlayer p, BasicAction action, InteractionHand hand, Vec3 origin) {
        if (!ServerConfig.BASIC_ACTIONS.get() || !p.isAlive() || p.isSpectator()
                || (p.isSleeping() && action != BasicAction.SLEEP_SETTLE)
                || IntroServer.isRunning(p) || BedAnimationServer.isRunning(p)) return;
        var old = ACTIVE.get(p.getUUID());
        long now = p.level().getGameTime();
        // Any start within 4 ticks of the current run's start is dropped, even for a different
        // action; runs already stopped are gone from ACTIVE and do not block.
        if (old != null && now - old.start < 4) return;
        var run = new Run(action, now, hand == InteractionHand.OFF_HAND, origin.x, origin.y, origin.z);
        ACTIVE.put(p.getUUID(), run);
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(p, run.payload(p));
    }

    public static void used(ServerPlayer p, InteractionHand hand, BlockState before, BlockState after, boolean openedMenu, boolean hoe) {
        BasicAction action = null;
        // Tilling is recognised by the block turning into farmland, not by the hoe use alone.
        if (hoe && !before.is(Blocks.FARMLAND) && after.is(Blocks.FARMLAND)) action = BasicAction.TILL;
        else if (before != after && before.getBlock() == after.getBlock()) {
            if (before.getBlock() instanceof ButtonBlock) action = BasicAction.BUTTON;
            else if (before.getBlock() instanceof LeverBlock) action = BasicAction.LEVER;
            else if (before.getBlock() instanceof DoorBlock) action = BasicAction.DOOR;
            else if (before.getBlock() instanceof TrapDoorBlock) action = BasicAction.TRAPDOOR;
            else if (before.getBlock() instanceof FenceGateBlock) action = BasicAction.GATE;
        }
        // An opened menu overrides any toggle action chosen above; any container block not matched
        // falls back to CONTAINER.
        if (openedMenu) {
            if (before.getBlock() instanceof ChestBlock || before.is(Blocks.ENDER_CHEST)) action = BasicAction.CHEST;
            else if (before.is(Blocks.BARREL)) action = BasicAction.BARREL;
            else if (before.getBlock() instanceof ShulkerBoxBlock) action = BasicAction.SHULKER;
            else action = BasicAction.CONTAINER;
        }
        if (action != null) start(p, action, hand);
    }

    /**
     * True from start until tick or another reset removes the run.
     */
    public static boolean busy(ServerPlayer p) {
        return ACTIVE.containsKey(p.getUUID());
    }

    /**
     * Non-living vehicles such as boats and minecarts get no animation; the entity type id is
     * passed to MountCompatibility with the config choice for unlisted mounts.
     */
    public static void mounted(ServerPlayer p, Entity vehicle) {
        if (!(vehicle instanceof LivingEntity)) return;
        String id = BuiltInRegistries.ENTITY_TYPE.getKey(vehicle.getType()).toString();
        BasicAction action = MountCompatibility.mounting(id, ServerConfig.UNKNOWN_MOUNT_ANIMATIONS.get());
        if (action != null) start(p, action, InteractionHand.MAIN_HAND);
    }

    public static void page(ServerPlayer p) {
        var s = MOTION.computeIfAbsent(p.getUUID(), id -> new MotionState());
        long now = p.level().getGameTime();
        // The 10-tick cooldown is set before the hands are checked, so a call while holding no
        // book still blocks the next 10 ticks.
        if (now < s.pageAfter) return;
        s.pageAfter = now + 10;
        // Hands are checked in enum order, main hand first, so a book in each hand animates the
        // main hand.
        for (var hand : InteractionHand.values()) {
            var item = p.getItemInHand(hand);
            if (item.is(Items.WRITTEN_BOOK) || item.is(Items.WRITABLE_BOOK)) {
                start(p, BasicAction.PAGE, hand);
                return;
            }
        }
    }

    private static void transitions(ServerPlayer p) {
        var s = MOTION.get(p.getUUID());
        // The first tick for a player only records a baseline and starts nothing, so a player who
        // appears mid-air does not trigger a landing.
        if (s == null) {
            s = new MotionState();
            s.grounded = p.onGround();
            s.top = p.getY();
            s.water = p.isInWater();
            s.swimming = p.isSwimming();
            s.gliding = p.isFallFlying();
            s.sophisticatedBackpack = BackpackEquipment.sophisticated(p);
            s.travelersBackpack = BackpackEquipment.traveler(p);
            s.vehicle = p.getVehicle();
            s.position = p.position();
            MOTION.put(p.getUUID(), s);
            return;
        }
        // With actions disabled, dead or spectating, detection is skipped but the snapshot below
        // is still refreshed, so no stale edge fires when detection resumes.
        if (ServerConfig.BASIC_ACTIONS.get() && p.isAlive() && !p.isSpectator()) {
            // Water, ladders, vehicles and creative flight restart fall measurement at the current
            // height.
            if (p.isInWater() || p.onClimbable() || p.isPassenger() || p.getAbilities().flying) s.top = p.getY();
            if (!p.onGround()) s.top = Math.max(s.top, p.getY());
            // Gliding keeps a 20-tick window open; after gliding ends it counts down once per
            // tick.
            if (p.isFallFlying()) s.flightLandingTicks = 20;
            else if (s.flightLandingTicks > 0) s.flightLandingTicks--;
            if (p.isInWater() || p.isPassenger() || p.isSleeping() || p.getAbilities().flying) s.flightLandingTicks = 0;
            // Reaching the ground inside that window plays ELYTRA_LAND, and the normal landing
            // check below is skipped for it.
            boolean flightLanding = s.flightLandingTicks > 0 && !p.isFallFlying() && p.onGround();
            if (flightLanding) {
                start(p, BasicAction.ELYTRA_LAND, InteractionHand.MAIN_HAND);
                s.flightLandingTicks = 0;
            }
            // Fires only on the tick ground contact begins, for falls above 0.8 blocks: top 70.0
            // landing at 66.5 drops 3.5, above 3, so LAND_HARD; landing at 68.0 drops 2.0, so
            // LAND_SOFT.
            if (!flightLanding && p.onGround() && !s.grounded && !p.isInWater() && !p.isPassenger() && !p.getAbilities().flying && s.top - p.getY() > 0.8) {
                start(p, s.top - p.getY() > 3 ? BasicAction.LAND_HARD : BasicAction.LAND_SOFT, InteractionHand.MAIN_HAND);
            }
            if (!s.gliding && p.isFallFlying()) {
                start(p, BasicAction.ELYTRA_TAKEOFF, InteractionHand.MAIN_HAND);
            }
            // Backpacks are polled every 5 ticks, offset per player by the UUID hash; floorMod
            // keeps the result in 0 to 4 even for a negative hash.
            if (Math.floorMod(p.tickCount + p.getUUID().hashCode(), 5) == 0) {
                String sophisticated = BackpackEquipment.sophisticated(p);
                String traveler = BackpackEquipment.traveler(p);
                boolean equipped = EquipTransition.equipped(
                        s.sophisticatedBackpack, sophisticated
                ) || EquipTransition.equipped(s.travelersBackpack, traveler);
                s.sophisticatedBackpack = sophisticated;
                s.travelersBackpack = traveler;
                if (equipped) start(p, BasicAction.BACKPACK_EQUIP, InteractionHand.MAIN_HAND);
            }
            // Resetting top has to follow the landing check above, which still needs the peak
            // height.
            if (p.onGround()) s.top = p.getY();
            if (!s.swimming && p.isSwimming()) {
                start(p, BasicAction.SWIM_PUSH, InteractionHand.MAIN_HAND);
            }
            // Leaving water opens a 10-tick window in which touching ground plays SWIM_EXIT.
            if (s.water && !p.isInWater()) s.exitWaterTicks = 10;
            if (s.exitWaterTicks > 0) {
                s.exitWaterTicks--;
                if (p.onGround() && !p.isInWater()) {
                    start(p, BasicAction.SWIM_EXIT, InteractionHand.MAIN_HAND);
                    s.exitWaterTicks = 0;
                }
            }
            // A vehicle different from last tick's means a new mount, including switching directly
            // between vehicles.
            if (p.isPassenger() && p.getVehicle() != s.vehicle) mounted(p, p.getVehicle());
            // Dismount plays only if last tick's vehicle is living and alive and the player stays
            // within 4 blocks (16 squared) of last tick's position; it fires once because the
            // snapshot below clears the vehicle.
            if (s.vehicle instanceof LivingEntity && !p.isPassenger() && s.vehicle.isAlive()
                    && s.position.distanceToSqr(p.position()) < 16) {
                String id = BuiltInRegistries.ENTITY_TYPE.getKey(s.vehicle.getType()).toString();
                var action = MountCompatibility.dismounting(id, ServerConfig.UNKNOWN_MOUNT_ANIMATIONS.get());
                // The animation plays from last tick's position, where the player still sat on the
                // mount.
                if (action != null) start(p, action, InteractionHand.MAIN_HAND, s.position);
            }
            // Counts consecutive sleeping ticks, so SLEEP_SETTLE fires exactly once, on the 70th.
            s.sleepTicks = p.isSleeping() ? s.sleepTicks + 1 : 0;
            if (s.sleepTicks == 70) start(p, BasicAction.SLEEP_SETTLE, InteractionHand.MAIN_HAND);
        }
        // Stored for the next tick's comparisons.
        s.grounded = p.onGround();
        s.water = p.isInWater();
        s.swimming = p.isSwimming();
        s.gliding = p.isFallFlying();
        s.vehicle = p.getVehicle();
        s.position = p.position();
    }

    @SubscribeEvent
    public static void projectile(EntityJoinLevelEvent e) {
        // Arrows loaded from disk with their chunk were not just fired.
        if (e.loadedFromDisk() || !(e.getEntity() instanceof Projectile arrow)
                || !(arrow instanceof AbstractArrow || arrow instanceof FireworkRocketEntity)
                || !(arrow.getOwner() instanceof ServerPlayer p)) return;
        // Rockets carry no weapon item here and are treated as crossbow shots.
        var weapon = arrow instanceof AbstractArrow a ? a.getWeaponItem() : null;
        boolean crossbow = weapon == null || weapon.getUseAnimation() == net.minecraft.world.item.ItemUseAnimation.CROSSBOW;
        var use = crossbow ? net.minecraft.world.item.ItemUseAnimation.CROSSBOW
                : net.minecraft.world.item.ItemUseAnimation.BOW;
        // A bow-animated use is required when the weapon is not a crossbow; a weapon with any
        // other use animation starts nothing.
        if (weapon != null && weapon.getUseAnimation() != use) return;
        boolean main = p.getMainHandItem().getUseAnimation() == use;
        boolean off = p.getOffhandItem().getUseAnimation() == use;
        if (!main && !off) return;
        // Use the hand holding the matching weapon; if both do, the hand in use.
        var hand = main && off ? p.getUsedItemHand() : off ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        start(p, crossbow ? BasicAction.CROSSBOW_RELEASE : BasicAction.BOW_RELEASE, hand);
    }

    /**
     * The inactive payload is sent only when a run was actually removed.
     */
    private static void stop(ServerPlayer p) {
        if (ACTIVE.remove(p.getUUID()) != null) {
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(p, new BasicActionPayload(p.getUUID(), 0, 0, false, false, 0, 0, 0));
        }
    }

    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) return;
        // Transitions run before the checks below, so a run started this tick is tested at once.
        transitions(p);
        var r = ACTIVE.get(p.getUUID());
        if (r == null) return;
        // Cancel rules: being hurt ends most actions except landings and shield hits; using an
        // item ends most except shield hits and bow or crossbow releases; mount and dismount
        // actions end when riding state contradicts them.
        if (!ServerConfig.BASIC_ACTIONS.get() || !p.isAlive()
                || (p.isSleeping() && r.action != BasicAction.SLEEP_SETTLE)
                || (r.action == BasicAction.SLEEP_SETTLE && !p.isSleeping())
                || (p.hurtTime > 0 && r.action != BasicAction.LAND_HARD && r.action != BasicAction.LAND_SOFT
                    && r.action != BasicAction.ELYTRA_LAND && r.action != BasicAction.SHIELD_HIT)
                || (p.isUsingItem() && r.action != BasicAction.SHIELD_HIT
                    && r.action != BasicAction.BOW_RELEASE && r.action != BasicAction.CROSSBOW_RELEASE)
                || (r.action == BasicAction.SHIELD_HIT && !p.isBlocking())
                || (r.action.dismount() && p.isPassenger()) || (r.action.mount() && !p.isPassenger())
                || p.level().getGameTime() - r.start >= r.action.duration) {
            stop(p);
        }
    }

    @SubscribeEvent
    public static void tracking(PlayerEvent.StartTracking e) {
        if (e.getEntity() instanceof ServerPlayer viewer && e.getTarget() instanceof ServerPlayer p) {
            var r = ACTIVE.get(p.getUUID());
            // A viewer who starts tracking mid-run receives the run with its current elapsed
            // ticks.
            if (r != null) PacketDistributor.sendToPlayer(viewer, r.payload(p));
        }
    }

    @SubscribeEvent
    public static void untracking(PlayerEvent.StopTracking e) {
        if (e.getEntity() instanceof ServerPlayer viewer && e.getTarget() instanceof ServerPlayer p) {
            // A stop is sent whether or not a run exists, so the viewer never keeps a stale
            // animation.
            PacketDistributor.sendToPlayer(viewer, new BasicActionPayload(p.getUUID(), 0, 0, false, false, 0, 0, 0));
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) {
            stop(p);
            // Dropping the snapshot makes the next tick record a fresh baseline instead of
            // comparing against the old session.
            MOTION.remove(p.getUUID());
        }
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) {
            stop(p);
            MOTION.remove(p.getUUID());
        }
    }

    @SubscribeEvent
    public static void clone(PlayerEvent.Clone e) {
        if (e.getEntity() instanceof ServerPlayer p) {
            stop(p);
            MOTION.remove(p.getUUID());
        }
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent e) {
        // The maps are static, so server shutdown clears them.
        ACTIVE.clear();
        MOTION.clear();
    }

    static void resetAfterTeleport(ServerPlayer p) {
        stop(p);
        MOTION.remove(p.getUUID());
    }
}
