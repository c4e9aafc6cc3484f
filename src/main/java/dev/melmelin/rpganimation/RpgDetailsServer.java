/*
 * Keeps per-player state on the server and starts short cosmetic clips through
 * ContextAnimationServer. A clip can come from a check of the player's tick, run once every five
 * ticks, or from an event that queues it for later. Each player gets a State in STATES, created on
 * the first eligible tick and dropped on logout, dimension change, clone, resetAfterTeleport,
 * server stop, or when the player is dead, a spectator or the feature is off. Event handlers only
 * record a pending clip, and the tick handler retries it until it starts or 40 ticks pass.
 * canStart and keepPlaying hold the conditions a detail clip needs to begin and to continue.
 */
package dev.melmelin.rpganimation;

import dev.melmelin.rpganimation.animation.ContextClip;
import dev.melmelin.rpganimation.animation.DetailActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.brewing.PlayerBrewedPotionEvent;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;
import net.neoforged.neoforge.event.entity.player.AnvilCraftEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEnchantItemEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Server-side contextual gestures, started from the player's tick state
 * (seating, motion, health, weather, ledges) and from crafting and equipment events.
 */
@EventBusSubscriber(modid = "rpg_animation")
public final class RpgDetailsServer {
    /**
     * Per-player memory: the movement history, the position seen last tick, and whether the
     * vehicle was a seat. It also holds at most one queued clip, with the position it starts from
     * and the tick after which it is dropped.
     */
    private static final class State {
        final DetailActivity history = new DetailActivity();
        Vec3 previous;
        boolean seated;
        ContextClip pending;
        Vec3 pendingOrigin;
        int pendingUntil;
    }

    private static final Map<UUID, State> STATES = new HashMap<>();

    private RpgDetailsServer() {
    }

    /**
     * Matches the vehicle's registry ID string (namespace:path) against the configured seat list.
     * A null vehicle is never a seat.
     */
    public static boolean isSeat(Entity entity) {
        return entity != null && ServerConfig.SEAT_TYPES.get().contains(
                BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString());
    }

    private static boolean empty(ServerPlayer p) {
        return p.getMainHandItem().isEmpty() && p.getOffhandItem().isEmpty();
    }

    private static boolean still(ServerPlayer p) {
        // A squared horizontal speed below 4.0e-4 means under 0.02 blocks per tick.
        return p.getDeltaMovement().horizontalDistanceSqr() < 4.0e-4 && !p.isSprinting();
    }

    private static boolean workplace(ContextClip c) {
        return c == ContextClip.CRAFT || c == ContextClip.ANVIL_WORK
                || c == ContextClip.ENCHANT_WORK || c == ContextClip.BREW_WORK;
    }

    private static boolean equipment(ContextClip c) {
        return c == ContextClip.ADJUST_HELMET || c == ContextClip.ADJUST_CHEST
                || c == ContextClip.ADJUST_LEGS || c == ContextClip.ADJUST_BOOTS;
    }

    /**
     * Non-detail clips are always allowed. Detail clips are refused while swinging or during a
     * basic action. Seat clips test only the riding state. Campfire rest needs ground, stillness,
     * empty hands and ContextAnimationServer.fire. Every other detail clip needs the player off
     * any mount and, unless it is a workplace or armour clip, not interacting.
     */
    public static boolean canStart(ServerPlayer p, ContextClip c) {
        if (!c.detail()) return true;
        if (p.isSwinging() || BasicActionServer.busy(p)) return false;
        if (c == ContextClip.SEAT_ENTER) return isSeat(p.getVehicle());
        if (c == ContextClip.SEAT_EXIT) return !p.isPassenger();
        if (c == ContextClip.CAMPFIRE_REST) return p.onGround() && still(p) && empty(p)
                && ContextAnimationServer.fire(p);
        return !p.isPassenger() && (workplace(c) || equipment(c) || !ActivityServer.interacting(p));
    }

    /**
     * Runs canStart again on each check, then adds per-clip conditions. Workplace clips keep
     * playing while the player moves; most others stop once the player leaves the ground or starts
     * moving.
     */
    public static boolean keepPlaying(ServerPlayer p, ContextClip c) {
        if (!c.detail()) return true;
        if (!canStart(p, c)) return false;
        if (c == ContextClip.SEAT_ENTER) return isSeat(p.getVehicle());
        if (c == ContextClip.SEAT_EXIT) return !p.isPassenger();
        if (c == ContextClip.CAREFUL_CROUCH) return p.isCrouching() && p.onGround() && empty(p);
        if ((c == ContextClip.SURFACE_WIPE || c == ContextClip.RAIN_SHIELD) && !empty(p)) return false;
        if (c == ContextClip.RAIN_SHIELD && !p.level().isRainingAt(p.blockPosition().above())) return false;
        // With a max health of 20, the rest stops once health rises above 6.
        if (c == ContextClip.INJURED_REST && p.getHealth() > p.getMaxHealth() * 0.3F) return false;
        return workplace(c) || (p.onGround() && still(p));
    }

    private static boolean edge(ServerPlayer p) {
        // Probes 0.8 blocks ahead along the horizontal look direction and 0.3 below the feet. The
        // spot counts as an edge when its chunk is loaded and the block there has no collision
        // shape.
        Vec3 look = p.getLookAngle().multiply(1, 0, 1).normalize().scale(0.8);
        BlockPos below = BlockPos.containing(p.position().add(look).add(0, -0.3, 0));
        return p.level().hasChunkAt(below)
                && p.level().getBlockState(below).getCollisionShape(p.level(), below).isEmpty();
    }

    private static boolean begin(ServerPlayer p, ContextClip c, int variant) {
        return ContextAnimationServer.begin(p, c, variant);
    }

    private static void queue(ServerPlayer p, ContextClip c) {
        // Nothing is queued when contextual gestures or this clip's toggle are off, or before the
        // first tick has created the player's state. A new clip replaces any earlier pending one.
        if (!ServerConfig.CONTEXT.get() || !ServerConfig.GESTURES.get(c).get()) return;
        State s = STATES.get(p.getUUID());
        if (s == null) return;
        s.pending = c;
        s.pendingOrigin = p.position();
        // The clip may still start up to 40 ticks, two seconds at 20 TPS, after the event.
        s.pendingUntil = p.tickCount + 40;
    }

    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        // Dropping the state means a player who comes back, or a re-enabled feature, starts with
        // fresh history.
        if (!ServerConfig.CONTEXT.get() || !p.isAlive() || p.isSpectator()) {
            STATES.remove(p.getUUID());
            return;
        }

        State s = STATES.get(p.getUUID());
        // The first tick only seeds the state, so a player who joins already seated gets no
        // seat-enter clip.
        if (s == null) {
            s = new State();
            s.seated = isSeat(p.getVehicle());
            s.previous = p.position();
            STATES.put(p.getUUID(), s);
            return;
        }
        Vec3 old = s.previous;
        // Motion is taken from the change in position rather than from velocity, so being carried
        // or pushed also counts.
        boolean moving = old.distanceToSqr(p.position()) > 4.0e-4;
        s.previous = p.position();

        boolean seated = isSeat(p.getVehicle());
        if (seated != s.seated) {
            queue(p, seated ? ContextClip.SEAT_ENTER : ContextClip.SEAT_EXIT);
            // The origin is replaced with the position from before the seat change, so the clip is
            // anchored where the player was before mounting or dismounting.
            s.pendingOrigin = old;
            s.seated = seated;
        }
        // History is updated every tick; only the checks below are thinned to one tick in five.
        s.history.tick(p.tickCount, p.isSprinting(), moving, p.onGround(), p.isUnderWater());

        // floorMod keeps the phase in 0 to 4 even for negative hash codes. A player with phase 3
        // is checked on ticks 2, 7, 12 and so on, which spreads players across the cycle.
        int phase = Math.floorMod(p.getUUID().hashCode(), 5);
        if ((p.tickCount + phase) % 5 != 0) return;

        if (s.pending != null) {
            // An expired clip is discarded. A clip that fails to begin stays queued and is retried
            // on the player's next slot.
            if (p.tickCount > s.pendingUntil) s.pending = null;
            else if (ContextAnimationServer.begin(p, s.pending, p.tickCount % 4, s.pendingOrigin)) {
                s.pending = null;
                return;
            }
        }
        // Automatic clips are skipped while riding, airborne, in water or lava, using or swinging
        // an item, fishing, interacting, or with any container other than the inventory open.
        if (p.isPassenger() || !p.onGround() || p.isInWater() || p.isInLava() || p.isUsingItem()
                || p.isSwinging() || p.fishing != null || ActivityServer.interacting(p)
                || p.containerMenu != p.inventoryMenu) return;
        if (p.isCrouching() && empty(p) && edge(p)) {
            begin(p, ContextClip.CAREFUL_CROUCH, p.tickCount % 4);
            return;
        }
        if (moving || !still(p)) return;
        // Clips are tried in priority order, and the chain stops at the first one that begins. A
        // non-negative breath value is used as the variant to play.
        if (s.history.breath(p.tickCount) >= 0
                && begin(p, ContextClip.SPRINT_RECOVERY, s.history.breath(p.tickCount))) {
            s.history.breathed();
        } else if (s.history.wipe(p.tickCount) && empty(p) && begin(p, ContextClip.SURFACE_WIPE, 0)) {
            s.history.wiped();
        } else if (p.getHealth() <= p.getMaxHealth() * 0.3F
                && begin(p, ContextClip.INJURED_REST, p.tickCount % 4)) {
        } else if (empty(p) && p.level().isRainingAt(p.blockPosition().above())
                && begin(p, ContextClip.RAIN_SHIELD, p.tickCount % 4)) {
        } else if (p.getXRot() > 20.0F && edge(p)) {
            begin(p, ContextClip.LEDGE_LOOK, p.tickCount % 4);
        }
    }

    @SubscribeEvent
    public static void equip(LivingEquipmentChangeEvent event) {
        // Unequipping to an empty slot, or swapping for the same item (such as a durability
        // change), queues nothing.
        if (!(event.getEntity() instanceof ServerPlayer p) || event.getTo().isEmpty()
                || event.getFrom().getItem() == event.getTo().getItem()) return;
        // Only the four armour slots have a clip; hands and other slots give null.
        ContextClip c = switch (event.getSlot()) {
            case HEAD -> ContextClip.ADJUST_HELMET;
            case CHEST -> ContextClip.ADJUST_CHEST;
            case LEGS -> ContextClip.ADJUST_LEGS;
            case FEET -> ContextClip.ADJUST_BOOTS;
            default -> null;
        };
        if (c != null) queue(p, c);
    }

    @SubscribeEvent
    public static void craft(PlayerEvent.ItemCraftedEvent event) {
        if (event.getEntity() instanceof ServerPlayer p && !event.getCrafting().isEmpty()) queue(p, ContextClip.CRAFT);
    }

    @SubscribeEvent
    public static void anvil(AnvilCraftEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer p && !event.getOutput().isEmpty()) queue(p, ContextClip.ANVIL_WORK);
    }

    @SubscribeEvent
    public static void enchant(PlayerEnchantItemEvent event) {
        if (event.getEntity() instanceof ServerPlayer p && !event.getEnchantments().isEmpty()) queue(p, ContextClip.ENCHANT_WORK);
    }

    @SubscribeEvent
    public static void brew(PlayerBrewedPotionEvent event) {
        if (event.getEntity() instanceof ServerPlayer p && !event.getStack().isEmpty()) queue(p, ContextClip.BREW_WORK);
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        STATES.remove(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        STATES.remove(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void clone(PlayerEvent.Clone event) {
        // Clears the original player's entry; the clone keeps the same UUID, so it begins with a
        // fresh state.
        STATES.remove(event.getOriginal().getUUID());
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        STATES.clear();
    }

    static void resetAfterTeleport(ServerPlayer p) {
        STATES.remove(p.getUUID());
    }
}
