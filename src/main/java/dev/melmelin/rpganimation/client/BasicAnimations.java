/*
 * Drives client-side player animations. Server payloads start timed actions, and a per-tick
 * handler advances a private tick counter and, per player UUID, tracks cosmetic swings, a ground
 * blend, continuous actions and their fades. A render-state modifier turns this state into a Frame
 * for each avatar; model and firstPerson later read that Frame back to bend the humanoid model or
 * the first-person pose stack. frame() picks one source by priority: timed action, continuous
 * action, eating, fade, cosmetic swing, native swing, then walk or run gait. All per-player maps
 * are cleared on a dimension change and on logout, and are pruned each tick to the players still
 * in the level.
 */
package dev.melmelin.rpganimation.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.melmelin.rpganimation.BasicActionPayload;
import dev.melmelin.rpganimation.PageTurnRequest;
import dev.melmelin.rpganimation.ServerConfig;
import dev.melmelin.rpganimation.animation.BasicAction;
import dev.melmelin.rpganimation.animation.MotionCurve;
import dev.melmelin.rpganimation.animation.PlaybackSnapshot;
import dev.melmelin.rpganimation.client.compat.AnimationCompatibility;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.ClientAvatarEntity;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.state.level.PlayerRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.context.ContextKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.client.renderstate.AvatarRenderStateModifier;
import net.neoforged.neoforge.client.renderstate.RegisterRenderStateModifiersEvent;

@EventBusSubscriber(modid = "rpg_animation", value = Dist.CLIENT)
public final class BasicAnimations {
  /**
   * Per-avatar animation result. A null pose with a null action is a walk or run gait frame, and a
   * pose with a null action and eating set is the eating pose. blend is 1.0 except for gait
   * frames, which carry the interpolated ground weight.
   */
  public record Frame(
      BasicAction action,
      BasicAction.Pose pose,
      boolean offhand,
      boolean eating,
      double phase,
      double gait,
      boolean sprint,
      double blend) {
    /**
     * Shorthand for every frame kind except gait frames, fixing blend at 1.0.
     */
    Frame(BasicAction action, BasicAction.Pose pose, boolean offhand, boolean eating, double phase, double gait, boolean sprint) {
      this(action, pose, offhand, eating, phase, gait, sprint, 1.0);
    }
  }

  /**
   * Key under which the modifier registered in register stores the Frame on each
   * AvatarRenderState; model, firstPerson, extraHand, swimmingSupport and replaceBodySwing read it
   * back.
   */
  public static final ContextKey<Frame> FRAME =
      new ContextKey<>(Identifier.fromNamespaceAndPath("rpg_animation", "basic_pose"));
  /**
   * A timed action reported by the server. The clock holds the reported elapsed time against the
   * local tick it arrived on, and origin is the world position that mountOffset pulls the model
   * back toward.
   */
  private record Run(BasicAction action, PlaybackSnapshot clock, boolean offhand, Vec3 origin) {}
  /**
   * Render-data key for the mount offset vector; mountTransform reads it and translates the model
   * by it.
   */
  private static final ContextKey<Vec3> OFFSET =
      new ContextKey<>(Identifier.fromNamespaceAndPath("rpg_animation", "mount_offset"));
  private static final Map<UUID, Run> ACTIVE = new HashMap<>();
  /**
   * Ground weights in 0..1 for the previous and current tick, stepped by 0.2 per tick, so moving
   * fully between airborne and grounded takes 5 ticks; frame interpolates between the two with the
   * partial tick.
   */
  private record GroundBlend(double previous, double current) {}
  private static final Map<UUID, GroundBlend> GROUND = new HashMap<>();
  /**
   * start is the tick the current continuous action began, used for its 5-tick ease-in.
   */
  private record ContinuousRun(BasicAction action, long start) {}
  /**
   * Snapshot of the last continuous pose, rewritten every tick while the action lasts, so frame
   * can fade it out over 5 ticks after the action stops.
   */
  private record Fade(BasicAction action, BasicAction.Pose pose, boolean offhand, long start) {}
  private static final Map<UUID, ContinuousRun> CONTINUOUS = new HashMap<>();
  private static final Map<UUID, Fade> FADES = new HashMap<>();
  /**
   * nativeSwing holds the game's swing description object and is compared by reference to spot a
   * new swing. origin is the pose at which an earlier different swing was interrupted, or null.
   */
  private record SwingRun(
      Object nativeSwing,
      BasicAction action,
      boolean offhand,
      long start,
      BasicAction.Pose origin) {}
  private static final Map<UUID, SwingRun> SWINGS = new HashMap<>();
  /**
   * Samples the action at its fraction of duration. When an interrupted pose exists, the result
   * cross-fades from that pose over the first 3 ticks, so 1.5 ticks in the blend input is 0.5.
   * Both leg components are forced to 0.
   */
  private static BasicAction.Pose swingPose(SwingRun run, double now) {
    BasicAction.Pose target = run.action.sample((now - run.start) / run.action.duration);
    if (run.origin == null) return target;
    double eased = MotionCurve.ease((now - run.start) / 3.0), inverse = 1.0 - eased;
    BasicAction.Pose origin = run.origin;
    return new BasicAction.Pose(origin.arm() * inverse + target.arm() * eased, origin.yaw() * inverse + target.yaw() * eased,
        origin.roll() * inverse + target.roll() * eased, origin.support() * inverse + target.support() * eased,
        origin.lean() * inverse + target.lean() * eased, 0.0, 0.0, origin.weight() * inverse + target.weight() * eased);
  }
  /**
   * ticks counts unpaused client ticks since login and is the time base for every start and clock
   * here. pageAfter is the earliest tick at which another page-turn request may go out.
   */
  private static long pageAfter, ticks;
  private static Object dimension;
  /**
   * Set by firstPerson when it drew an attack swing during the current hand pass. resetHandPass
   * clears it.
   */
  private static boolean renderedSwing;

  /**
   * Throttles page-turn requests to one per 10 ticks. A request sent at tick 100 sets pageAfter to
   * 110, so calls at ticks 100 to 109 are dropped. Nothing is sent when the PAGE action is
   * disabled in config.
   */
  public static void pageChanged() {
    if (ticks < pageAfter || !ClientConfig.BASIC.get(BasicAction.PAGE).get()) return;
    pageAfter = ticks + 10;
    ClientPacketDistributor.sendToServer(new PageTurnRequest());
  }

  /**
   * Compares the current level's dimension key with the stored one, a missing level counting as
   * null. On any change it drops all per-player state so nothing carries across worlds.
   */
  private static void checkDimension() {
    ClientLevel level = Minecraft.getInstance().level;
    ResourceKey<Level> current = level == null ? null : level.dimension();
    if (Objects.equals(current, dimension)) return;
    ACTIVE.clear();
    GROUND.clear();
    CONTINUOUS.clear();
    FADES.clear();
    SWINGS.clear();
    dimension = current;
  }

  /**
   * A payload that is inactive, has a non-finite origin, or has an action index outside
   * BasicAction clears that player's run instead of starting one. The bounds check must come
   * before values()[kind] to avoid an out-of-range index.
   */
  public static void accept(BasicActionPayload payload) {
    checkDimension();
    if (!payload.active() || !Double.isFinite(payload.x()) || !Double.isFinite(payload.y())
        || !Double.isFinite(payload.z()) || payload.kind() < 0
        || payload.kind() >= BasicAction.values().length) {
      ACTIVE.remove(payload.player());
      return;
    }
    BasicAction action = BasicAction.values()[payload.kind()];
    // Only an elapsed time in [0, duration) starts a run. A run that has already finished, or a
    // negative time, removes any existing entry.
    if (payload.elapsed() >= 0 && payload.elapsed() < action.duration) {
      ACTIVE.put(payload.player(), new Run(action, new PlaybackSnapshot(payload.elapsed(), ticks),
          payload.offhand(), new Vec3(payload.x(), payload.y(), payload.z())));
    } else {
      ACTIVE.remove(payload.player());
    }
  }

  /**
   * A player gets custom animation only when reduced motion is off, the server enables basic
   * actions, the player is alive and not spectating, and the bed, observer, drop and pickup
   * animation systems are all idle for them.
   */
  private static boolean eligible(Player player) {
    return !ClientConfig.REDUCED_MOTION.get() && ServerConfig.BASIC_ACTIONS.get()
        && player.isAlive() && !player.isSpectator()
        && !BedAnimations.isRunning(player.getUUID())
        && ObserverAnimations.time(player.getUUID(), 0) == null
        && DropAnimations.time(player.getUUID(), 0) == null
        && PickupAnimations.time(player.getUUID(), 0) == null;
  }

  /**
   * Returns null wherever vanilla animation should show. Otherwise it returns the highest-priority
   * source in order: timed run, continuous action, eating, fade, cosmetic swing, native swing, and
   * finally gait, using walk and speed as the walk-animation position and speed.
   */
  private static Frame frame(Player player, float partial, double walk, double speed) {
    if (!eligible(player)) return null;
    Run run = ACTIVE.get(player.getUUID());
    // Landing runs and SHIELD_HIT are the only things that keep playing while the hurt animation
    // is active.
    boolean landing = run != null
        && (run.action == BasicAction.LAND_HARD || run.action == BasicAction.LAND_SOFT
            || run.action == BasicAction.ELYTRA_LAND);
    if (player.hurtTime > 0 && !landing && (run == null || run.action != BasicAction.SHIELD_HIT))
      return null;
    if (player.isSleeping() && (run == null || run.action != BasicAction.SLEEP_SETTLE)) return null;
    // A timed run is used only while its config switch is on, a mount action only while riding, a
    // dismount only while not riding, and sleep-settle only while sleeping. Once its fraction
    // reaches 1, control falls through to the lower-priority sources.
    if (run != null && ClientConfig.BASIC.get(run.action).get()
        && (!run.action.mount() || player.isPassenger())
        && (!run.action.dismount() || !player.isPassenger())
        && (run.action != BasicAction.SLEEP_SETTLE || player.isSleeping())) {
      double time = run.clock.time(ticks, partial) / run.action.duration;
      if (time < 1.0)
        return new Frame(run.action, run.action.sample(time), run.offhand, false, time, 0, false);
    }
    // Sleeping without a live sleep-settle run leaves the vanilla sleeping pose.
    if (player.isSleeping()) return null;
    if (player.isFallFlying() && !ClientConfig.BASIC.get(BasicAction.ELYTRA_FLIGHT).get())
      return null;
    BasicAction continuous = continuous(player);
    if (continuous != null && ClientConfig.BASIC.get(continuous).get()) {
      ContinuousRun current = CONTINUOUS.get(player.getUUID());
      // Eases in over 5 ticks from the start that continuousTick recorded. Before the first tick
      // records a start, the input is 0.
      double blend = MotionCurve.ease((current == null ? 0.0F : ticks + partial - current.start) / 5.0F),
          phase = continuousPhase(player, continuous, partial);
      return new Frame(continuous, continuous.continuousPose(phase, blend),
          continuousOffhand(player, continuous), false, phase, 0, false);
    }
    if (player.isUsingItem()) {
      // Only EAT item uses get the eating pose. Any other item use leaves vanilla in control.
      if (!ClientConfig.EATING.get() || player.getUseItem().getUseAnimation() != ItemUseAnimation.EAT) return null;
      // blend eases in over the first 4 use ticks. bite runs from 0 to 1 and back with a 5-tick
      // period; for example, at age 2.5, bite = 0.5 - 0.5·cos(π) = 1, so the arm target deepens
      // from -1.9 to -2.04 radians, scaled by blend.
      double age = player.getTicksUsingItem(partial), blend = MotionCurve.ease(age / 4.0),
          bite = 0.5 - 0.5 * Math.cos(age * Math.PI / 2.5);
      BasicAction.Pose pose = new BasicAction.Pose((-1.9 - 0.14 * bite) * blend, 0.12 * blend,
          0.12 * blend, -0.12 * blend, 0.025 * bite * blend, 0, 0, blend);
      return new Frame(null, pose, player.getUsedItemHand() == InteractionHand.OFF_HAND, true,
          age, 0, false);
    }
    // Reached only after the continuous action has ended, because an active action returns
    // earlier. The factor falls from 1 toward 0 over 5 ticks since the last snapshot, and
    // continuousTick deletes the entry at 5 ticks.
    Fade fade = FADES.get(player.getUUID());
    if (fade != null && ClientConfig.BASIC.get(fade.action).get()) {
      double factor = 1.0 - MotionCurve.ease((ticks + partial - fade.start) / 5.0F);
      if (factor > 0) return new Frame(fade.action, scaled(fade.pose, factor), fade.offhand, false, 0, 0, false);
    }
    // Riders get no swing or gait frames.
    if (player.isPassenger()) return null;
    // A tracked cosmetic swing wins over the native check below; its phase may pass 1 until
    // continuousTick removes the entry.
    SwingRun cosmeticSwing = SWINGS.get(player.getUUID());
    if (cosmeticSwing != null && ClientConfig.BASIC.get(cosmeticSwing.action).get()) {
      double phase = (ticks + partial - cosmeticSwing.start) / cosmeticSwing.action.duration;
      return new Frame(cosmeticSwing.action, swingPose(cosmeticSwing, ticks + partial), cosmeticSwing.offhand, false, phase, 0, false);
    }
    // Fallback for a native swing that has no SwingRun, such as before the next tick records one.
    // It holds the action's first-frame pose.
    if (player.isSwinging()) {
      LivingEntity.SwingDescription swing = player.getCurrentSwing();
      boolean off = swing != null && swing.hand() == InteractionHand.OFF_HAND;
      ItemStack item = player.getItemInHand(off ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);
      BasicAction action = item.is(ItemTags.AXES) ? BasicAction.CHOP : item.is(ItemTags.SHOVELS)
          ? BasicAction.DIG
          : item.is(ItemTags.PICKAXES) ? BasicAction.PICK : BasicAction.SWING;
      if (ClientConfig.BASIC.get(action).get())
        return new Frame(action, action.sample(0), off, false, 0, 0, false);
    }
    boolean sprint = player.isSprinting();
    GroundBlend ground = GROUND.get(player.getUUID());
    // Without history this is a hard 0 or 1; with history it interpolates, so landing blends the
    // gait in over 5 ticks.
    double grounded = ground == null
        ? (player.onGround() ? 1 : 0)
        : ground.previous + (ground.current - ground.previous) * partial;
    // No gait frame while airborne, in water, gliding, crouching, almost still (speed at most
    // 0.01), or when the walking or running switch for the current gait is off.
    if (grounded <= 0 || player.isInWater() || player.isFallFlying() || player.isCrouching()
        || speed <= 0.01 || !(sprint ? ClientConfig.RUNNING.get() : ClientConfig.WALKING.get()))
      return null;
    // phase carries the walk-animation position, gait the speed capped at 1, and blend the ground
    // weight.
    return new Frame(null, null, false, false, walk, Math.min(1.0, speed), sprint, grounded);
  }

  /**
   * Picks the held, repeating action, checked in this order: elytra flight, then item use (shield
   * block, bow draw, crossbow load), climbing, swimming, and last a charged crossbow in either
   * hand. Sleeping and riding players have none.
   */
  private static BasicAction continuous(Player player) {
    if (player.isSleeping() || player.isPassenger()) return null;
    if (player.isFallFlying()) return BasicAction.ELYTRA_FLIGHT;
    if (player.isUsingItem()) {
      return switch (player.getUseItem().getUseAnimation()) {
        case BLOCK -> BasicAction.SHIELD;
        case BOW -> BasicAction.BOW_DRAW;
        case CROSSBOW -> BasicAction.CROSSBOW_LOAD;
        default -> null;
      };
    }
    if (player.onClimbable()) return BasicAction.CLIMB;
    if (player.isSwimming()) return BasicAction.SWIM_LOOP;
    for (InteractionHand hand : InteractionHand.values()) {
      if (player.getItemInHand(hand).getUseAnimation() == ItemUseAnimation.CROSSBOW
          && CrossbowItem.isCharged(player.getItemInHand(hand))) return BasicAction.CROSSBOW_AIM;
    }
    return null;
  }

  /**
   * For crossbow aiming, the off hand is used unless the main hand holds a charged crossbow. For
   * other actions it is whichever hand is using an item, defaulting to the main hand.
   */
  private static boolean continuousOffhand(Player player, BasicAction action) {
    return action == BasicAction.CROSSBOW_AIM
        ? player.getMainHandItem().getUseAnimation() != ItemUseAnimation.CROSSBOW
            || !CrossbowItem.isCharged(player.getMainHandItem())
        : player.isUsingItem() && player.getUsedItemHand() == InteractionHand.OFF_HAND;
  }

  /**
   * Climbing phase follows interpolated height times 12, so the cycle advances only as the player
   * moves vertically. Swimming and elytra flight loop on game time, and item-use actions follow
   * use ticks.
   */
  private static double continuousPhase(Player player, BasicAction action, float partial) {
    return action == BasicAction.CLIMB ? player.getPosition(partial).y * 12.0
        : action == BasicAction.SWIM_LOOP || action == BasicAction.ELYTRA_FLIGHT
            ? player.level().getGameTime() + partial
            : player.getTicksUsingItem(partial);
  }

  /**
   * Multiplies every component, weight included, so a factor of 0.5 halves both the target angles
   * and how much of the vanilla pose is replaced.
   */
  private static BasicAction.Pose scaled(BasicAction.Pose pose, double weight) {
    return new BasicAction.Pose(pose.arm() * weight, pose.yaw() * weight, pose.roll() * weight,
        pose.support() * weight, pose.lean() * weight, pose.leg() * weight,
        pose.otherLeg() * weight, pose.weight() * weight);
  }

  /**
   * Per-tick bookkeeping for every player in the level: detects new swings, steps the ground
   * blend, records the continuous action and its fade snapshot, then prunes entries for players no
   * longer present.
   */
  private static void continuousTick() {
    ClientLevel level = Minecraft.getInstance().level;
    if (level == null) return;
    HashSet<UUID> present = new HashSet<>();
    for (AbstractClientPlayer player : level.players()) {
      UUID id = player.getUUID();
      present.add(id);
      LivingEntity.SwingDescription swing = player.getCurrentSwing();
      SwingRun previous = SWINGS.get(id);
      // A swing counts as new when the game's swing description object differs by reference from
      // the stored one.
      if (eligible(player) && swing != null && (previous == null || previous.nativeSwing != swing)) {
        boolean off = swing.hand() == InteractionHand.OFF_HAND;
        ItemStack item = player.getItemInHand(off ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);
        BasicAction action = item.is(ItemTags.AXES) ? BasicAction.CHOP : item.is(ItemTags.SHOVELS)
            ? BasicAction.DIG : item.is(ItemTags.PICKAXES) ? BasicAction.PICK : BasicAction.SWING;
        boolean continuing = previous != null && ticks - previous.start < previous.action.duration;
        // A repeat swing with the same action and hand while the previous one is still playing
        // keeps the original start and origin, so rapid clicks do not restart the animation.
        if (continuing && previous.action == action && previous.offhand == off) {
          SWINGS.put(id, new SwingRun(swing, action, off, previous.start, previous.origin));
        } else {
          // A different swing that interrupts a running one captures the current pose as its
          // origin, which swingPose then cross-fades out of over 3 ticks.
          BasicAction.Pose origin = continuing ? swingPose(previous, ticks) : null;
          SWINGS.put(id, new SwingRun(swing, action, off, ticks, origin));
        }
      } else if (!eligible(player) || (swing == null && previous != null && ticks - previous.start >= previous.action.duration)) {
        SWINGS.remove(id);
      }
      GroundBlend ground = GROUND.get(id);
      double oldGround = ground == null ? (player.onGround() ? 1 : 0) : ground.current;
      // Moves 0.2 toward the current ground state and clamps. A player leaving the ground from 1
      // goes 0.8, 0.6, 0.4, 0.2, 0.
      GROUND.put(id, new GroundBlend(oldGround, Math.clamp(oldGround + (player.onGround() ? 0.2 : -0.2), 0, 1)));
      BasicAction next = eligible(player) ? continuous(player) : null;
      ContinuousRun old = CONTINUOUS.get(id);
      // Skipping the FADES update here leaves the last snapshot and its start in place, which is
      // what frame fades out.
      if (next == null || !ClientConfig.BASIC.get(next).get()) {
        CONTINUOUS.remove(id);
        continue;
      }
      // The start resets only when the action changes, so the ease-in is not replayed every tick.
      if (old == null || old.action != next) CONTINUOUS.put(id, new ContinuousRun(next, ticks));
      // The snapshot uses the phase at partial 0 and the current ease-in amount, and is stamped
      // with this tick so the fade always starts from the latest pose.
      FADES.put(id, new Fade(next, next.continuousPose(continuousPhase(player, next, 0),
          MotionCurve.ease(old == null ? 0 : (ticks - old.start) / 5.0)),
          continuousOffhand(player, next), ticks));
    }
    SWINGS.keySet().retainAll(present);
    GROUND.keySet().retainAll(present);
    CONTINUOUS.keySet().retainAll(present);
    // Fades also expire after 5 ticks, the length of the fade in frame.
    FADES.entrySet().removeIf(entry -> !present.contains(entry.getKey()) || ticks - entry.getValue().start >= 5);
  }

  /**
   * Returns the vector from the current position back to the run's origin, scaled by 1 minus
   * ease(t / 0.85), so the model slides from where the mount or dismount began. Gaps of more than
   * 4 blocks (squared length over 16) and any ineligible or mismatched run give zero.
   */
  private static Vec3 mountOffset(Player player, float partial, Vec3 position) {
    Run run = ACTIVE.get(player.getUUID());
    if (run == null || (!run.action.mount() && !run.action.dismount()) || !eligible(player)
        || (run.action.mount() && !player.isPassenger())
        || (run.action.dismount() && player.isPassenger())
        || !ClientConfig.BASIC.get(run.action).get()) return Vec3.ZERO;
    double t = run.clock.time(ticks, partial) / run.action.duration;
    Vec3 delta = run.origin.subtract(position);
    return delta.lengthSqr() > 16 ? Vec3.ZERO : delta.scale(1.0 - MotionCurve.ease(t / 0.85));
  }

  /**
   * Applies the stored offset divided by scale. A non-positive scale skips the translation instead
   * of dividing by it.
   */
  public static void mountTransform(AvatarRenderState state, PoseStack stack, float scale) {
    if (!AnimationCompatibility.bodyAllowed(state)) return;
    Vec3 offset = state.getRenderData(OFFSET);
    if (offset != null && scale > 0)
      stack.translate(offset.x / scale, offset.y / scale, offset.z / scale);
  }

  /**
   * Lets the camera follow the same mount offset as the local player's model, using the
   * interpolated position.
   */
  public static Vec3 cameraOffset(float partial) {
    LocalPlayer player = Minecraft.getInstance().player;
    return player == null ? Vec3.ZERO : mountOffset(player, partial, player.getPosition(partial));
  }

  public static boolean mounting(UUID player) {
    Run run = ACTIVE.get(player);
    return run != null && (run.action.mount() || run.action.dismount());
  }

  /**
   * In first person, draws the free support hand when the frame's pose raises it by at least 0.05.
   * It runs only on the active hand's pass so the hand is drawn once, and only when the support
   * hand holds nothing. Swimming is handled by swimmingSupport.
   */
  @SubscribeEvent
  public static void extraHand(RenderHandEvent event) {
    if (!AnimationCompatibility.localPresentationAllowed()) return;
    AvatarRenderState state = event.getPlayerState().avatarRenderState;
    if (state == null || state.isInvisible) return;
    Frame frame = state.getRenderData(FRAME);
    if (frame == null || frame.pose == null || frame.action == BasicAction.SWIM_LOOP
        || Math.abs(frame.pose.support()) < 0.05)
      return;
    InteractionHand activeHand = frame.offhand ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
    if (event.getHand() != activeHand) return;
    InteractionHand supportHand = frame.offhand ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
    Minecraft mc = Minecraft.getInstance();
    if (mc.player == null || !mc.player.getItemInHand(supportHand).isEmpty()) return;
    AvatarRenderer<?> renderer = mc.getEntityRenderDispatcher().getRenderer(state);
    // True when the hand to draw is on the right. This is the opposite side of the active hand:
    // left-handed players flip it, and so does an off-hand frame.
    boolean right = (state.mainArm == HumanoidArm.LEFT) != frame.offhand;
    float side = right ? 1 : -1;
    PoseStack stack = event.getPoseStack();
    stack.pushPose();
    try {
      // Applies the frame's support-arm transform first, then fixed offsets that place the bare
      // arm in view.
      firstPerson(state, supportHand, stack);
      stack.translate(side * 0.48, -1.25, -0.65);
      stack.rotateDegrees(Axis.XP, -25);
      stack.translate(side * 0.3125, -0.125, 0);
      if (right) {
        renderer.renderRightHand(stack, event.getSubmitNodeCollector(), event.getPackedLight(),
            state.skin.body().texturePath(), state.showRightSleeve);
      } else {
        renderer.renderLeftHand(stack, event.getSubmitNodeCollector(), event.getPackedLight(),
            state.skin.body().texturePath(), state.showLeftSleeve);
      }
    } finally {
      stack.popPose();
    }
  }

  /**
   * Draws the empty off-hand arm in first person during the swim loop, using the same placement as
   * extraHand. It is skipped when the off hand holds an item.
   */
  public static void swimmingSupport(PlayerRenderState player, PoseStack stack, SubmitNodeCollector collector) {
    if (!AnimationCompatibility.localPresentationAllowed("swim_loop")) return;
    AvatarRenderState state = player.avatarRenderState;
    Frame frame;
    Minecraft mc = Minecraft.getInstance();
    if (state == null || state.isInvisible || (frame = state.getRenderData(FRAME)) == null
        || frame.action != BasicAction.SWIM_LOOP || mc.player == null
        || !mc.player.getOffhandItem().isEmpty()) return;
    AvatarRenderer<?> renderer = mc.getEntityRenderDispatcher().getRenderer(state);
    // The off arm is on the right only for left-handed players.
    boolean right = state.mainArm == HumanoidArm.LEFT;
    float side = right ? 1 : -1;
    stack.pushPose();
    try {
      firstPerson(state, InteractionHand.OFF_HAND, stack);
      stack.translate(side * 0.48, -1.25, -0.65);
      stack.rotateDegrees(Axis.XP, -25);
      stack.translate(side * 0.3125, -0.125, 0);
      if (right) {
        renderer.renderRightHand(stack, collector, state.lightCoords,
            state.skin.body().texturePath(), state.showRightSleeve);
      } else {
        renderer.renderLeftHand(stack, collector, state.lightCoords,
            state.skin.body().texturePath(), state.showLeftSleeve);
      }
    } finally {
      stack.popPose();
    }
  }

  /**
   * Names the frame by its action in lowercase, or by eating, running or walking for frames
   * without an action. A null frame gives null.
   */
  public static String actionKey(Frame frame) {
    if (frame == null) return null;
    return frame.action != null ? frame.action.name().toLowerCase(Locale.ROOT)
        : frame.eating ? "eating" : frame.sprint ? "running" : "walking";
  }

  /**
   * Evaluated at partial tick 0 with the current walk-animation values.
   */
  public static String localActionKey() {
    LocalPlayer player = Minecraft.getInstance().player;
    return player == null ? null
        : actionKey(frame(player, 0, player.walkAnimation.position(0), player.walkAnimation.speed(0)));
  }

  /**
   * Zero walk values still report timed, continuous, eating, fade and swing frames, but never
   * gait, since speed 0 fails the 0.01 threshold.
   */
  public static boolean localActive() {
    LocalPlayer player = Minecraft.getInstance().player;
    return player != null && AnimationCompatibility.localPresentationAllowed()
        && frame(player, 0, 0, 0) != null;
  }

  public static void resetHandPass() {
    renderedSwing = false;
  }

  public static boolean replaceSwing() {
    return renderedSwing;
  }

  /**
   * Every action declared at or before PICK in BasicAction counts as a swing action whose body
   * animation replaces the vanilla one.
   */
  public static boolean replaceBodySwing(AvatarRenderState state) {
    Frame frame = state.getRenderData(FRAME);
    return frame != null && frame.action != null && frame.action.ordinal() <= BasicAction.PICK.ordinal()
        && AnimationCompatibility.bodyAllowed(state);
  }

  /**
   * True when the local player's current frame is the eating pose, so vanilla eating can be
   * suppressed.
   */
  public static boolean replaceEating() {
    LocalPlayer player = Minecraft.getInstance().player;
    if (player == null || !AnimationCompatibility.localPresentationAllowed()) return false;
    Frame frame = frame(player, 0, 0, 0);
    return frame != null && frame.eating;
  }

  /**
   * The modifier runs per avatar while the render state is filled. It stores a Frame (null for
   * non-players) and a mount offset (zero for non-players), which later rendering calls read back.
   */
  public static void register(RegisterRenderStateModifiersEvent event) {
    event.registerAvatarEntityModifier(new AvatarRenderStateModifier() {
      @Override
      public <T extends Avatar & ClientAvatarEntity> void accept(T avatar, AvatarRenderState state) {
        state.setRenderData(FRAME, avatar instanceof Player player
            ? frame(player, state.partialTick, state.walkAnimationPos, state.walkAnimationSpeed) : null);
        state.setRenderData(OFFSET, avatar instanceof Player player
            ? mountOffset(player, state.partialTick, new Vec3(state.x, state.y, state.z)) : Vec3.ZERO);
      }
    });
  }

  /**
   * Returns true when it changed the model. A gait frame defers to a ContextAnimations frame when
   * one is present.
   */
  public static boolean model(HumanoidModel<?> model, AvatarRenderState state) {
    Frame frame = state.getRenderData(FRAME);
    if (frame == null) return false;
    if (frame.pose == null && state.getRenderData(ContextAnimations.FRAME) != null) return false;
    if (frame.pose == null) {
      // Gait branch: both arms swing opposite each other on a cosine of the walk phase. At full
      // weight and speed, walking swings each arm ±0.65 radians and running ±0.9, with a small
      // forward body lean and side sway added.
      double phase = frame.phase * 0.6662, speed = frame.gait, weight = MotionCurve.ease(frame.blend),
          lean = frame.sprint ? 0.065 : 0.02;
      model.body.xRot += (float) (lean * speed * weight);
      model.body.zRot += (float) (Math.sin(phase) * speed * weight * (frame.sprint ? 0.035 : 0.02));
      model.rightArm.xRot = (float) (model.rightArm.xRot * (1 - weight)
          + Math.cos(phase + Math.PI) * speed * (frame.sprint ? 0.9 : 0.65) * weight);
      model.leftArm.xRot = (float) (model.leftArm.xRot * (1 - weight)
          + Math.cos(phase) * speed * (frame.sprint ? 0.9 : 0.65) * weight);
      model.rightArm.zRot = (float) (model.rightArm.zRot * (1 - weight) - 0.07 * speed * weight);
      model.leftArm.zRot = (float) (model.leftArm.zRot * (1 - weight) + 0.07 * speed * weight);
      return true;
    }
    BasicAction.Pose pose = frame.pose;
    // The animated arm is on the main-arm side unless the frame uses the off hand. sign mirrors
    // yaw and roll for the left arm.
    boolean right = (state.mainArm == HumanoidArm.RIGHT) != frame.offhand;
    ModelPart arm = right ? model.rightArm : model.leftArm;
    ModelPart support = right ? model.leftArm : model.rightArm;
    float weight = (float) pose.weight(), sign = right ? 1 : -1;
    // A shield hit is added on top of the existing pose rather than blended, so it reads as a
    // jolt.
    if (frame.action == BasicAction.SHIELD_HIT) {
      arm.xRot += (float) pose.arm();
      arm.yRot += (float) pose.yaw() * sign;
      model.body.xRot += (float) pose.lean();
      return true;
    }
    // Keeps (1 - weight) of the vanilla rotation and adds the pose. At weight 1 the pose fully
    // replaces it, and at 0.5 half of the vanilla angle remains.
    arm.xRot = arm.xRot * (1 - weight) + (float) pose.arm();
    arm.yRot = arm.yRot * (1 - weight) + (float) pose.yaw() * sign;
    arm.zRot = arm.zRot * (1 - weight) + (float) pose.roll() * sign;
    support.xRot = support.xRot * (1 - weight) + (float) pose.support();
    // Swimming and gliding mirror the roll onto the support arm and fade out its vanilla yaw.
    if (frame.action == BasicAction.SWIM_LOOP || frame.action == BasicAction.ELYTRA_FLIGHT) {
      support.yRot *= 1 - weight;
      support.zRot = support.zRot * (1 - weight) - (float) pose.roll() * sign;
    }
    model.body.xRot += (float) pose.lean();
    if (frame.action == BasicAction.SLEEP_SETTLE) {
      model.head.xRot += (float) pose.lean() * 3;
      model.head.zRot += (float) pose.roll();
    }
    // Only continuous actions and the listed landing, swim-exit and elytra actions may touch the
    // legs; of those, only the nested subset actually sets leg angles.
    if (frame.action != null && (frame.action.continuous() || frame.action == BasicAction.LAND_SOFT
        || frame.action == BasicAction.LAND_HARD || frame.action == BasicAction.SWIM_EXIT
        || frame.action == BasicAction.ELYTRA_TAKEOFF || frame.action == BasicAction.ELYTRA_LAND)) {
      if (frame.action == BasicAction.CLIMB || frame.action == BasicAction.SWIM_LOOP
          || frame.action == BasicAction.LAND_SOFT || frame.action == BasicAction.LAND_HARD
          || frame.action == BasicAction.SWIM_EXIT
          || frame.action == BasicAction.ELYTRA_TAKEOFF
          || frame.action == BasicAction.ELYTRA_LAND) {
        model.rightLeg.xRot = model.rightLeg.xRot * (1 - weight) + (float) pose.leg();
        model.leftLeg.xRot = model.leftLeg.xRot * (1 - weight) + (float) pose.otherLeg();
      }
      if (frame.action == BasicAction.LAND_SOFT || frame.action == BasicAction.LAND_HARD) {
        // Landings also lower the whole model by twice the leg value to show a crouch.
        model.root().y -= (float) pose.leg() * 2;
      }
    }
    if (frame.action != null && frame.action.dismount()) {
      // seated fades the -1.25 rad sitting bend out over the first 70% of the phase. transfer
      // peaks mid-dismount to swing the legs sideways while stepping off.
      float seated = (float) (1 - MotionCurve.ease(frame.phase / 0.70)),
          transfer = (float) BasicAction.pulse(frame.phase, 0, 0.32, 0.80);
      model.rightLeg.xRot = (float) pose.leg() - 1.25F * seated;
      model.leftLeg.xRot = (float) pose.otherLeg() - 1.25F * seated;
      model.rightLeg.yRot = 0.35F * transfer;
      model.rightLeg.zRot = 0.12F * transfer;
      model.leftLeg.yRot = -0.10F * transfer;
    }
    if (frame.action != null && frame.action.mount()) {
      // seated eases in from phase 0.60 over the remaining 0.40, scaling the existing leg angles
      // while the pose's leg angles are added.
      float seated = (float) MotionCurve.ease((frame.phase - 0.60) / 0.40);
      model.rightLeg.xRot = model.rightLeg.xRot * seated + (float) pose.leg();
      model.leftLeg.xRot = model.leftLeg.xRot * seated + (float) pose.otherLeg();
      model.rightLeg.yRot *= seated;
      model.leftLeg.yRot *= seated;
      model.rightLeg.zRot *= seated;
      model.leftLeg.zRot *= seated;
    }
    return true;
  }

  /**
   * True when a swing with the main-hand item would be drawn by this class: the player is eligible
   * and not using an item, sleeping or riding, no native rod handling owns the main hand, the hand
   * is not empty, and the matching action is enabled and allowed.
   */
  public static boolean ownsAttackHeight(Player player) {
    if (!eligible(player) || player.isUsingItem() || player.isSleeping() || player.isPassenger()
        || ContextAnimations.nativeRodHand(InteractionHand.MAIN_HAND)) return false;
    ItemStack item = player.getMainHandItem();
    if (item.isEmpty()) return false;
    BasicAction action = item.is(ItemTags.AXES) ? BasicAction.CHOP : item.is(ItemTags.SHOVELS)
        ? BasicAction.DIG
        : item.is(ItemTags.PICKAXES) ? BasicAction.PICK : BasicAction.SWING;
    return ClientConfig.BASIC.get(action).get()
        && AnimationCompatibility.localPresentationAllowed(action.name().toLowerCase(Locale.ROOT));
  }

  /**
   * Applies this class's first-person transform for the given hand. It returns false when nothing
   * applies, letting the caller keep vanilla, and true when the transform was applied or
   * deliberately left unchanged.
   */
  public static boolean firstPerson(AvatarRenderState state, InteractionHand hand, PoseStack stack) {
    if (state == null || !AnimationCompatibility.localPresentationAllowed()) return false;
    Frame frame = state.getRenderData(FRAME);
    if (frame == null) return false;
    // main is true when the hand being rendered is the hand the frame animates.
    boolean main = (hand == InteractionHand.OFF_HAND) == frame.offhand;
    double side = (hand == InteractionHand.MAIN_HAND ? state.mainArm : state.mainArm.getOpposite()) == HumanoidArm.RIGHT ? 1 : -1;
    if (frame.pose == null && state.getRenderData(ContextAnimations.FRAME) != null) return false;
    if (frame.pose == null) {
      // Head bob of 0.012 times gait. Its frequency, 1.3324, is twice the 0.6662 factor used in
      // model, so it bobs twice per arm cycle.
      stack.translate(0, Math.sin(frame.phase * 1.3324) * frame.gait * 0.012, 0);
      return true;
    }
    BasicAction.Pose pose = frame.pose;
    // Bow, crossbow and shield poses leave the vanilla item-use transform on the active hand but
    // still report it as handled.
    if (main && (frame.action == BasicAction.BOW_DRAW || frame.action == BasicAction.CROSSBOW_LOAD
        || frame.action == BasicAction.CROSSBOW_AIM || frame.action == BasicAction.SHIELD))
      return true;
    double x = main ? pose.arm() : pose.support();
    boolean attack = main && frame.action != null && frame.action.ordinal() <= BasicAction.PICK.ordinal();
    // Attack swings rotate about a pivot by translating to it, rotating, and translating back. The
    // contact pulse adds up to 65 degrees of downward chop around mid-swing, and renderedSwing
    // marks the hand pass as drawn.
    if (attack) {
      LocalPlayer player = Minecraft.getInstance().player;
      if (player == null || player.getItemInHand(hand).isEmpty()) return false;
      stack.translate(side * 0.56, -0.52, -0.72);
      stack.rotateDegrees(Axis.ZP, (float) (pose.roll() * side * 24));
      stack.rotateDegrees(Axis.YP, (float) (-pose.yaw() * side * 24));
      double contact = BasicAction.pulse(frame.phase, 0.16, 0.42, 0.75);
      stack.rotateDegrees(Axis.XP, (float) (-pose.arm() * 12 - 65 * contact));
      stack.translate(-side * 0.56, 0.52, 0.72);
      renderedSwing = true;
      return true;
    }
    // Other poses tilt the hand by the arm value (main hand) or support value (other hand), at 30
    // degrees per unit, and only the main hand also takes yaw and roll.
    stack.translate(-side * 0.06 * Math.abs(x), -0.10 * pose.lean() - 0.09 * Math.sin(x), -0.14 * Math.sin(-x));
    stack.rotateDegrees(Axis.XP, (float) (x * 30));
    if (main) {
      stack.rotateDegrees(Axis.YP, (float) (pose.yaw() * 35 * side));
      stack.rotateDegrees(Axis.ZP, (float) (pose.roll() * 40 * side));
    }
    return true;
  }

  @SubscribeEvent
  public static void sleepCamera(ViewportEvent.ComputeCameraAngles event) {
    Minecraft mc = Minecraft.getInstance();
    if (mc.player == null || !mc.options.getCameraType().isFirstPerson()
        || !AnimationCompatibility.localPresentationAllowed()) return;
    Frame frame = frame(mc.player, event.getPartialTick(), 0, 0);
    if (frame != null && frame.action == BasicAction.SLEEP_SETTLE) {
      event.setRoll(event.getRoll() + (float) (frame.pose.lean() * 35));
      event.setPitch(event.getPitch() + (float) (frame.pose.lean() * 20));
    }
  }

  @SubscribeEvent
  public static void tick(ClientTickEvent.Post event) {
    checkDimension();
    if (!Minecraft.getInstance().isPaused()) ticks++;
    ACTIVE.values().removeIf(run -> run.clock.time(ticks, 0) >= run.action.duration);
    continuousTick();
  }

  @SubscribeEvent
  public static void clone(ClientPlayerNetworkEvent.Clone event) {
    ACTIVE.remove(event.getOldPlayer().getUUID());
    GROUND.remove(event.getOldPlayer().getUUID());
    CONTINUOUS.remove(event.getOldPlayer().getUUID());
    FADES.remove(event.getOldPlayer().getUUID());
    SWINGS.remove(event.getOldPlayer().getUUID());
  }

  @SubscribeEvent
  public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
    ACTIVE.clear();
    GROUND.clear();
    CONTINUOUS.clear();
    FADES.clear();
    SWINGS.clear();
    dimension = null;
    ticks = pageAfter = 0;
  }
}
