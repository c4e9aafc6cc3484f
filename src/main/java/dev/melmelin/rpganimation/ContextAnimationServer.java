/*
 * Drives short context gestures for players on the server: it decides when a clip should start,
 * keeps at most one running clip per player in ACTIVE, and sends start and stop payloads to the
 * player and everyone tracking them. The player tick checks stop conditions, fishing and idle
 * stretches on every tick. Heavier environmental triggers run on a staggered five-tick pass. All
 * starts go through begin, which applies config, cooldowns and ContextPolicy. Event handlers start
 * flinch and balance clips, cancel clips on damage, resync viewers, and discard per-player State,
 * which state() recreates lazily.
 */
package dev.melmelin.rpganimation;

import dev.melmelin.rpganimation.animation.ContextClip;
import dev.melmelin.rpganimation.animation.ContextPolicy;
import dev.melmelin.rpganimation.animation.IdleSchedule;
import dev.melmelin.rpganimation.mixin.FishingHookAccessor;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.ItemAbilities;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "rpg_animation")
public final class ContextAnimationServer {
    /**
     * One playing clip: start is the game time at begin, variant is already folded into 0..3, and
     * item is the main-hand registry id at start, which ends inspections if the held item changes.
     * payload sends elapsed ticks as now minus start, so a late viewer joins the clip at its
     * current progress.
     */
    private record Run(ContextClip clip, long start, int variant, String item, Vec3 origin) {
        ContextPayload payload(ServerPlayer p) { return new ContextPayload(p.getUUID(), clip.ordinal(), (int) (p.level().getGameTime() - start), variant, true, origin.x, origin.y, origin.z); }
    }
    private static final class State {
        /**
         * Game time from which each clip may start again; a missing clip means no cooldown, since
         * begin reads it with a default of 0.
         */
        final EnumMap<ContextClip, Long> next = new EnumMap<>(ContextClip.class);
        Vec3 previous;
        /**
         * dark, waterTicks and idle grow by 5 per staggered pass, so their values read as
         * approximate ticks.
         */
        int dark, wet, waterTicks, idle;
        /**
         * brightUntil ends the window in which SHADE may start; requestAfter throttles pockets
         * requests.
         */
        long brightUntil, requestAfter;
        int pickups;
        final IdleSchedule stretches;
        Vec3 idlePosition;
        float idleYaw, idlePitch;
        Vec3 wallPosition;
        float wallYaw;
        /**
         * Long.MIN_VALUE makes the first age check in wall always exceed 5 ticks.
         */
        long wallTick = Long.MIN_VALUE;
        /**
         * Cached side probes; null means that side has not been probed since the cache was last
         * reset.
         */
        Boolean rightWall, leftWall;
        /**
         * 0 is the main hand and 1 the off hand, matching the parity test in rod.
         */
        int fishingHand;
        /**
         * Bite state from the previous tick, so FISH_BITE starts only on the change from not
         * biting to biting.
         */
        boolean biting;
        /**
         * Last item id considered for inspection, so the same held item is not checked again on
         * every pass.
         */
        String inspectedItem;
        // Seeds the idle stretch schedule per player so players don't stretch in sync.
        State(UUID id) { stretches = new IdleSchedule(id.getMostSignificantBits() ^ Long.rotateLeft(id.getLeastSignificantBits(), 23)); }
    }
    private static final Map<UUID, Run> ACTIVE = new HashMap<>();
    private static final Map<UUID, State> STATES = new HashMap<>();
    /**
     * Creates State on first use, so removing an entry resets cooldowns and counters for that
     * player.
     */
    private static State state(ServerPlayer p) { return STATES.computeIfAbsent(p.getUUID(), State::new); }
    private static boolean eligible(ServerPlayer p) { return eligible(p, null); }
    /**
     * Passengers qualify only for SEAT_ENTER on a seat, and a recently hurt player only for
     * FIRE_PAT while burning; any other animation system running blocks every clip.
     */
    private static boolean eligible(ServerPlayer p, ContextClip clip) { return p.isAlive() && !p.isSpectator() && !p.isSleeping() && (!p.isPassenger() || clip == ContextClip.SEAT_ENTER && RpgDetailsServer.isSeat(p.getVehicle())) && !p.isFallFlying() && !p.isUsingItem() && (p.hurtTime == 0 || clip == ContextClip.FIRE_PAT && p.isOnFire()) && !BedAnimationServer.isRunning(p) && !IntroServer.isRunning(p) && !DropAnimationServer.isRunning(p); }
    public static boolean active(ServerPlayer p) { return ACTIVE.containsKey(p.getUUID()); }
    /**
     * Fishing clips store the hand as their variant, so an even value means main hand and an odd
     * one off hand; begin's floorMod keeps 0 and 1 unchanged.
     */
    private static boolean rod(ServerPlayer p, int hand) { return p.getItemInHand(hand % 2 == 0 ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND).canPerformAction(ItemAbilities.FISHING_ROD_CAST); }

    /**
     * Any running fishing clip is stopped first, so ContextPolicy sees no fishing clip when the
     * next one starts. FISH_CAST is chosen when a hook exists at call time, otherwise FISH_REEL.
     * The stretch schedule gets one non-quiet tick, and any clip it returns is discarded.
     */
    public static void fishingUsed(ServerPlayer p, InteractionHand hand) {
        State s = state(p); s.fishingHand = hand == InteractionHand.MAIN_HAND ? 0 : 1;
        Run old = ACTIVE.get(p.getUUID());
        if (old != null && old.clip.fishing()) stop(p);
        begin(p, p.fishing != null ? ContextClip.FISH_CAST : ContextClip.FISH_REEL, s.fishingHand);
        s.biting = false;
        s.stretches.tick(false);
    }

    public static boolean begin(ServerPlayer p, ContextClip clip, int variant) { return begin(p, clip, variant, p.position()); }
    /**
     * Gates run in order: global and per-clip config, RpgDetailsServer.canStart, the extra
     * inspection rules, then ContextPolicy with eligibility, cooldown end and the current clip. A
     * successful start replaces any existing Run without sending a stop payload, because the new
     * payload supersedes it.
     */
    static boolean begin(ServerPlayer p, ContextClip clip, int variant, Vec3 origin) {
        if (!ServerConfig.CONTEXT.get() || !ServerConfig.GESTURES.get(clip).get() || !RpgDetailsServer.canStart(p, clip)) return false;
        if (clip.inspection() && (!ServerConfig.GESTURES.get(ContextClip.INSPECT).get() || p.getMainHandItem().isEmpty() || !p.getOffhandItem().isEmpty() || p.isSwinging() || BasicActionServer.busy(p))) return false;
        long now = p.level().getGameTime(); State state = state(p); Run old = ACTIVE.get(p.getUUID());
        if (!ContextPolicy.mayStart(eligible(p, clip), now, state.next.getOrDefault(clip, 0L), old == null ? null : old.clip, clip)) return false;
        // The cooldown is set only on success; for example, cooldown 200 at time 1000 stores 1200.
        state.next.put(clip, now + clip.cooldown);
        // floorMod keeps the variant in 0..3 even for negative input: -1 becomes 3.
        Run run = new Run(clip, now, Math.floorMod(variant, 4), BuiltInRegistries.ITEM.getKey(p.getMainHandItem().getItem()).toString(), origin); ACTIVE.put(p.getUUID(), run);
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(p, run.payload(p)); return true;
    }
    /**
     * Sends the inactive payload only when something was running, so repeated calls do nothing.
     */
    private static void stop(ServerPlayer p) { if (ACTIVE.remove(p.getUUID()) != null) PacketDistributor.sendToPlayersTrackingEntityAndSelf(p, new ContextPayload(p.getUUID(), 0, 0, 0, false)); }

    /**
     * A rare or epic pickup that matches the held main-hand item exactly tries an inspection
     * first. Otherwise the counter advances, and every seventh pickup tries CATCH; the 14th uses
     * variant 14 % 4 = 2.
     */
    public static boolean pickup(ServerPlayer p, ItemStack picked) {
        if ((picked.getRarity() == Rarity.RARE || picked.getRarity() == Rarity.EPIC) && ItemStack.isSameItemSameComponents(picked, p.getMainHandItem()) && inspect(p)) return true;
        State s = state(p);
        return ++s.pickups % 7 == 0 && begin(p, ContextClip.CATCH, s.pickups % 4);
    }
    /**
     * Inspection needs a held main-hand item, an empty off hand, the inventory screen as the open
     * menu, and idle of at least 20, which is four still passes. The discovery list persists on
     * the player and is capped at 8192 ids. Items already seen, or any item once the list is full,
     * are only marked as inspected. A new id is appended, as an immutable copy, only after begin
     * succeeds.
     */
    private static boolean inspect(ServerPlayer p) {
        ItemStack item = p.getMainHandItem();
        if (item.isEmpty() || !p.onGround() || p.isSprinting() || p.isUsingItem() || p.isSwinging() || !p.getOffhandItem().isEmpty()
                || p.containerMenu != p.inventoryMenu || ActivityServer.interacting(p) || state(p).idle < 20 || active(p)) return false;
        String id = BuiltInRegistries.ITEM.getKey(item.getItem()).toString();
        if (id.equals(state(p).inspectedItem)) return false;
        List<String> seen = p.getData(RpgAnimation.DISCOVERIES);
        if (seen.contains(id) || seen.size() >= 8192) { state(p).inspectedItem = id; return false; }
        if (!begin(p, ItemInspection.style(item), p.tickCount % 4)) return false;
        ArrayList<String> updated = new ArrayList<>(seen);
        updated.add(id);
        p.setData(RpgAnimation.DISCOVERIES, List.copyOf(updated));
        state(p).inspectedItem = id;
        return true;
    }
    /**
     * Throttled to one attempt per 20 game ticks whatever the outcome. It starts POCKETS only with
     * both hands empty and a 5-block look ray that hits no block outline, such as when looking at
     * open sky.
     */
    public static void pockets(ServerPlayer p) {
        if (!ServerConfig.CONTEXT.get()) return;
        State s = state(p); long now = p.level().getGameTime();
        if (now < s.requestAfter) return;
        s.requestAfter = now + 20;
        if (!eligible(p) || !p.getMainHandItem().isEmpty() || !p.getOffhandItem().isEmpty()) return;
        Vec3 from = p.getEyePosition();
        BlockHitResult hit = p.level().clip(new ClipContext(from, from.add(p.getLookAngle().scale(5)), ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, p));
        if (hit.getType() == HitResult.Type.MISS) begin(p, ContextClip.POCKETS, p.tickCount % 4);
    }

    /**
     * Positions in unloaded chunks count as not solid.
     */
    private static boolean solid(ServerPlayer p, BlockPos pos) { return p.level().hasChunkAt(pos) && !p.level().getBlockState(pos).getCollisionShape(p.level(), pos).isEmpty(); }
    /**
     * Probes four diagonal points 0.65 blocks out and 0.3 below the feet; any non-solid point
     * counts as standing on an edge.
     */
    private static boolean edge(ServerPlayer p) {
        for (int x : new int[]{-1, 1}) for (int z : new int[]{-1, 1})
            if (!solid(p, BlockPos.containing(p.getX() + x * .65, p.getY() - .3, p.getZ() + z * .65))) return true;
        return false;
    }
    private static boolean wall(ServerPlayer p, double side) {
        // Side probes are cached until the player moves, turns, or 5 server ticks pass.
        State cache = state(p); long now = p.level().getServer().getTickCount();
        // The cache age uses the server tick count, not level game time.
        if (cache.wallPosition == null || !cache.wallPosition.equals(p.position()) || cache.wallYaw != p.getYRot() || now - cache.wallTick >= 5) {
            cache.wallPosition = p.position(); cache.wallYaw = p.getYRot(); cache.wallTick = now; cache.leftWall = null; cache.rightWall = null;
        }
        Boolean value = side > 0 ? cache.rightWall : cache.leftWall; if (value != null) return value;
        double yaw = Math.toRadians(p.getYRot());
        // The ray starts at 1.15 times the player's scale and reaches 0.7 blocks to the side. At
        // yaw 0 with side 1, the offset is (-0.7, 0, 0), the player's right while facing +z.
        Vec3 from = p.position().add(0, 1.15 * p.getScale(), 0), to = from.add(-Math.cos(yaw) * side * .7, 0, -Math.sin(yaw) * side * .7);
        boolean hit = p.level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p)).getType() == HitResult.Type.BLOCK;
        if (side > 0) cache.rightWall = hit; else cache.leftWall = hit;
        return hit;
    }
    static boolean fire(ServerPlayer p) {
        BlockPos origin = p.blockPosition();
        // Scans 5 by 5 by 3, which is 75 positions around the player's block.
        for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) for (int y = -1; y <= 1; y++) {
            BlockPos pos = origin.offset(x, y, z); if (!p.level().hasChunkAt(pos)) continue;
            BlockState block = p.level().getBlockState(pos);
            // A lit campfire counts if its centre is within 2.5 blocks (6.25 squared) and in
            // front: a look-direction dot above 0.2 means within about 78 degrees of the view.
            if ((block.is(Blocks.CAMPFIRE) || block.is(Blocks.SOUL_CAMPFIRE)) && block.getValue(CampfireBlock.LIT) && p.position().distanceToSqr(Vec3.atCenterOf(pos)) < 6.25
                    && p.getLookAngle().dot(Vec3.atCenterOf(pos).subtract(p.getEyePosition()).normalize()) > .2) return true;
        }
        return false;
    }

    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) return;
        // With context disabled, each tick clears the player's clip and state, so nothing carries
        // over when it is re-enabled.
        if (!ServerConfig.CONTEXT.get()) { stop(p); STATES.remove(p.getUUID()); return; }
        long now = p.level().getGameTime(); Run run = ACTIVE.get(p.getUUID());
        State state = state(p);
        // moved means more than 0.01 blocks since last tick. still means under 0.001 blocks with
        // yaw and pitch within 0.1 degree. Movement between those limits is neither.
        boolean moved = state.idlePosition != null && state.idlePosition.distanceToSqr(p.position()) > .0001;
        boolean still = state.idlePosition != null && state.idlePosition.distanceToSqr(p.position()) < 1.0E-6
                && Math.abs(Mth.wrapDegrees(p.getYRot() - state.idleYaw)) < .1 && Math.abs(p.getXRot() - state.idlePitch) < .1;
        state.idlePosition = p.position(); state.idleYaw = p.getYRot(); state.idlePitch = p.getXRot();
        boolean interacting = ActivityServer.interacting(p);
        boolean quiet = !interacting && still && eligible(p) && p.onGround() && !p.isInWater() && !p.isInLava() && !p.isCrouching() && !p.isSwinging()
                && p.fishing == null && p.containerMenu == p.inventoryMenu && p.getMainHandItem().isEmpty() && p.getOffhandItem().isEmpty();
        // The schedule counts quiet time only while no clip or a stretch clip is playing; a
        // non-null result is a stretch to start.
        ContextClip stretch = state.stretches.tick(quiet && (run == null || run.clip.stretch()));
        if (run != null && run.clip.stretch() && !quiet) { stop(p); run = null; }
        // Interacting with something cancels warming, inspection and environmental clips.
        if (interacting && run != null && (run.clip == ContextClip.WARM || run.clip.inspection() || run.clip.environmental())) { stop(p); run = null; }
        if (stretch != null) begin(p, stretch, p.getRandom().nextInt(4));
        // Ends the running clip when it is disabled, ineligible or past its duration. It also ends
        // when its own condition lapses: no rod or hook for fishing, a swing or changed item for
        // inspection, horizontal motion for warming or environmental clips, the fire going out for
        // FIRE_PAT, or freezing ending for FREEZE_RUB.
        if (run != null && (!ServerConfig.GESTURES.get(run.clip).get() || !RpgDetailsServer.keepPlaying(p, run.clip) || !eligible(p, run.clip) || now - run.start >= run.clip.duration || run.clip.fishing()
                && (!rod(p, run.variant) || (run.clip == ContextClip.FISH_WAIT || run.clip == ContextClip.FISH_BITE) && p.fishing == null)
                || run.clip.inspection() && (p.isSwinging() || BasicActionServer.busy(p) || !p.getOffhandItem().isEmpty()) || run.clip.inspection() && !run.item.equals(BuiltInRegistries.ITEM.getKey(p.getMainHandItem().getItem()).toString()) || (run.clip == ContextClip.WARM || run.clip.environmental()) && p.getDeltaMovement().horizontalDistanceSqr() > .001
                || run.clip == ContextClip.FIRE_PAT && !p.isOnFire() || run.clip.environmental() && moved || run.clip == ContextClip.FREEZE_RUB && p.getTicksFrozen() == 0)) stop(p);
        if (p.fishing != null && eligible(p) && rod(p, state.fishingHand)) {
            boolean bite = ((FishingHookAccessor) p.fishing).rpgAnimation$isBiting();
            if (bite && !state.biting) begin(p, ContextClip.FISH_BITE, state.fishingHand);
            state.biting = bite;
            // While a hook is in water and nothing is playing, FISH_WAIT is retried once every 20
            // ticks.
            if (p.tickCount % 20 == 0 && p.fishing.isInWater() && !active(p)) begin(p, ContextClip.FISH_WAIT, state.fishingHand);
        } else state.biting = false;

        // Heavier checks run every 5 ticks, offset per player to spread the load.
        int stagger = p.tickCount + Math.floorMod(p.getUUID().hashCode(), 20);
        if (stagger % 5 != 0) return;
        run = ACTIVE.get(p.getUUID());
        // Rechecks wall clips against the cached probes: WALL variant 0 follows the right side and
        // 1 the left. PROTECT needs walls on both sides and a held item. WARM rechecks the
        // campfire only on every fourth pass.
        if (run != null && (run.clip == ContextClip.WALL && !wall(p, run.variant % 2 == 0 ? 1 : -1) || run.clip == ContextClip.PROTECT && (p.getMainHandItem().isEmpty() || !wall(p, 1) || !wall(p, -1))
                || run.clip == ContextClip.WARM && stagger % 20 == 0 && !fire(p))) stop(p);

        // Over a 5-tick pass, moving means more than about 0.12 blocks of displacement. idle grows
        // by 5 up to 400 and drops to 0 on movement or interaction.
        State s = state(p); boolean moving = s.previous != null && s.previous.distanceToSqr(p.position()) > .015; s.previous = p.position();
        s.idle = moving || interacting ? 0 : Math.min(400, s.idle + 5);
        boolean exposed = p.level().canSeeSky(p.blockPosition().above()) && p.level().isBrightOutside();
        // Coming into sky light after at least 40 dark ticks opens a 40-tick window for SHADE.
        if (!exposed) s.dark = Math.min(200, s.dark + 5); else { if (s.dark >= 40) s.brightUntil = now + 40; s.dark = 0; }
        // Four passes in water set wet to 100 and skip the rest of the pass, so no other gesture
        // starts while in water.
        if (p.isInWater()) { s.waterTicks = Math.min(100, s.waterTicks + 5); if (s.waterTicks >= 20) s.wet = 100; return; }
        s.waterTicks = 0;
        // Eligibility is checked as FIRE_PAT while burning, so recent fire damage does not block
        // the pat.
        if (!eligible(p, p.isOnFire() ? ContextClip.FIRE_PAT : null) || p.fishing != null || interacting) return;
        // The order sets priority: fire, freezing and dimension gestures, then shake, shade,
        // inspection, walls and warming. The first start returns.
        if (!moving && p.onGround() && s.idle >= 20 && p.containerMenu == p.inventoryMenu) {
            if (p.isOnFire() && begin(p, ContextClip.FIRE_PAT, p.tickCount % 4)) return;
            if (p.getTicksFrozen() > 0 && begin(p, ContextClip.FREEZE_RUB, p.tickCount % 4)) return;
            if (s.idle >= 100 && stagger % 20 == 0) {
                if (p.level().dimension().equals(Level.NETHER) && begin(p, ContextClip.NETHER_SWEAT, p.tickCount % 4)) return;
                if (p.level().dimension().equals(Level.END) && begin(p, ContextClip.END_CHILL, p.tickCount % 4)) return;
            }
        }
        // wet loses 5 per pass, so SHAKE can still start for 20 passes after leaving water, and it
        // clears wet once it starts.
        if (s.wet > 0) { s.wet -= 5; if (p.onGround() && begin(p, ContextClip.SHAKE, p.tickCount % 4)) { s.wet = 0; return; } }
        // Negative pitch looks upward; below -10 degrees counts as shading the eyes.
        if (exposed && now < s.brightUntil && p.getXRot() < -10 && begin(p, ContextClip.SHADE, p.tickCount % 4)) return;
        if (inspect(p)) return;
        if (moving && p.onGround()) {
            boolean right = wall(p, 1), left = wall(p, -1);
            if (right && left && !p.getMainHandItem().isEmpty()) begin(p, ContextClip.PROTECT, p.tickCount % 4);
            else if ((right || left) && p.getMainHandItem().isEmpty() && p.getOffhandItem().isEmpty()) begin(p, ContextClip.WALL, right ? 0 : 1);
        }
        // WARM needs at least 60 idle, empty hands, a biome cold enough for snow at this block,
        // and a lit campfire in front.
        if (s.idle >= 60 && stagger % 20 == 0 && p.onGround() && p.getMainHandItem().isEmpty() && p.getOffhandItem().isEmpty()
                && p.level().getBiome(p.blockPosition()).value().coldEnoughToSnow(p.blockPosition(), p.level().getSeaLevel()) && fire(p)) begin(p, ContextClip.WARM, p.tickCount % 4);
    }

    @SubscribeEvent
    public static void fall(LivingFallEvent e) {
        if (!ServerConfig.CONTEXT.get() || !(e.getEntity() instanceof ServerPlayer p)) return;
        // Falls over 1.25 blocks that land on an edge start BALANCE.
        if (e.getDistance() > 1.25 && edge(p)) begin(p, ContextClip.BALANCE, p.tickCount % 4);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void impact(ProjectileImpactEvent e) {
        if (!ServerConfig.CONTEXT.get()) return;
        if (!(e.getProjectile().level() instanceof ServerLevel level)) return;
        HitResult hit = e.getRayTraceResult();
        if (hit.getType() == HitResult.Type.MISS) return;
        for (ServerPlayer p : level.getEntitiesOfClass(ServerPlayer.class, e.getProjectile().getBoundingBox().inflate(3)))
            if (p != e.getProjectile().getOwner() && p.position().distanceToSqr(hit.getLocation()) < 6.25) begin(p, ContextClip.FLINCH, p.tickCount % 4);
    }

    @SubscribeEvent
    public static void tracking(PlayerEvent.StartTracking e) {
        Run run;
        // A new viewer receives the running clip with its elapsed progress.
        if (e.getEntity() instanceof ServerPlayer viewer && e.getTarget() instanceof ServerPlayer p && (run = ACTIVE.get(p.getUUID())) != null)
            PacketDistributor.sendToPlayer(viewer, run.payload(p));
    }
    @SubscribeEvent
    public static void untracking(PlayerEvent.StopTracking e) {
        // A viewer that stops tracking is told the clip has ended, so it does not keep playing on
        // their side.
        if (e.getEntity() instanceof ServerPlayer viewer && e.getTarget() instanceof ServerPlayer p)
            PacketDistributor.sendToPlayer(viewer, new ContextPayload(p.getUUID(), 0, 0, 0, false));
    }
    @SubscribeEvent
    public static void damage(LivingIncomingDamageEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) return;
        Run run = ACTIVE.get(p.getUUID());
        // Fire damage during FIRE_PAT keeps the pat; any other incoming damage ends the running
        // clip.
        if (run != null && run.clip == ContextClip.FIRE_PAT && e.getSource().is(DamageTypeTags.IS_FIRE)) return;
        stop(p);
    }
    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent e) { if (e.getEntity() instanceof ServerPlayer p) { stop(p); STATES.remove(p.getUUID()); } }
    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent e) { if (e.getEntity() instanceof ServerPlayer p) { stop(p); STATES.remove(p.getUUID()); } }
    @SubscribeEvent
    public static void commands(RegisterCommandsEvent e) {
        var root = Commands.literal("rpganimation"); var gestures = Commands.literal("gesture");
        for (ContextClip clip : ContextClip.values())
            gestures.then(Commands.literal(clip.name().toLowerCase(Locale.ROOT)).executes(c -> {
                ServerPlayer p = c.getSource().getPlayerOrException();
                if (begin(p, clip == ContextClip.INSPECT ? ItemInspection.style(p.getMainHandItem()) : clip, p.tickCount % 4)) return 1;
                c.getSource().sendFailure(Component.translatable("rpg_animation.gesture.unavailable")); return 0;
            }));
        e.getDispatcher().register(root.then(gestures));
    }
    /**
     * Clears both maps, so nothing from one server run remains in the next.
     */
    @SubscribeEvent public static void stopped(ServerStoppedEvent e) { ACTIVE.clear(); STATES.clear(); }
    static void resetAfterTeleport(ServerPlayer p) { stop(p); STATES.remove(p.getUUID()); }
}
