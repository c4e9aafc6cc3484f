/*
 * Plays context animations on client avatars from ContextPayload messages. accept stores a Run per
 * player, and frame() samples its clip at the local tick count plus partial tick, blending out of
 * the previously shown frame over a 6- or 12-tick Transition. The registered render-state modifier
 * copies that frame and a seat offset into each AvatarRenderState, and model, firstPerson,
 * seatTransform and extraHand read them back while drawing. The three UUID-keyed maps and the tick
 * counter are shared static state, cleared on dimension change or logout. pockets sends a
 * PocketRequest at most once every 20 ticks.
 */
package dev.melmelin.rpganimation.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.melmelin.rpganimation.ContextPayload;
import dev.melmelin.rpganimation.PocketRequest;
import dev.melmelin.rpganimation.animation.ContextClip;
import dev.melmelin.rpganimation.animation.DetailActivity;
import dev.melmelin.rpganimation.animation.HipBend;
import dev.melmelin.rpganimation.animation.MotionCurve;
import dev.melmelin.rpganimation.animation.PlaybackSnapshot;
import dev.melmelin.rpganimation.client.compat.AnimationCompatibility;
import dev.melmelin.rpganimation.client.compat.FirstPersonCompat;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.ClientAvatarEntity;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.context.ContextKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.client.renderstate.AvatarRenderStateModifier;
import net.neoforged.neoforge.client.renderstate.RegisterRenderStateModifiersEvent;
import net.neoforged.neoforge.common.ItemAbilities;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

@EventBusSubscriber(modid = "rpg_animation", value = Dist.CLIENT)
public final class ContextAnimations {
    /**
     * Carries the per-avatar seat translation from the render-state modifier to seatTransform.
     */
    private static final ContextKey<Vec3> OFFSET = new ContextKey<>(
            Identifier.fromNamespaceAndPath("rpg_animation", "seat_offset"));

    /**
     * Snapshot taken when a new payload arrives: the frame then on screen, the tick it arrived,
     * and the seat offset then applied, so both can ease toward the new state.
     */
    private record Transition(Frame origin, long start, Vec3 offset) {}

    /**
     * What renderers read: the clip, its variant (0 to 3 once accepted), the sampled pose and an
     * extra leg pitch used only by seated clips.
     */
    public record Frame(ContextClip clip, int variant, ContextClip.Pose pose, double seatLeg) {}

    public static final ContextKey<Frame> FRAME = new ContextKey<>(
            Identifier.fromNamespaceAndPath("rpg_animation", "context_pose"));

    /**
     * A playing clip, its clock anchored to the payload's elapsed time at the local tick, and the
     * payload's world position, used as the seat target.
     */
    private record Run(ContextClip clip, int variant, PlaybackSnapshot clock, Vec3 origin) {}

    /**
     * Keyed by player UUID; each entry is removed once its clock reaches the clip duration in
     * tick().
     */
    private static final Map<UUID, Run> ACTIVE = new HashMap<>();
    private static final Map<UUID, Transition> TRANSITIONS = new HashMap<>();
    private static final Map<UUID, Vec3> SEAT_OFFSETS = new HashMap<>();
    /**
     * Local clock for every run and transition; advanced in tick() only while the game is unpaused
     * and reset to zero on logout.
     */
    private static long ticks;
    /**
     * Earliest tick at which pockets may send another request.
     */
    private static long requestAfter;
    private static Object dimension;

    /**
     * Any change of dimension key, including to or from no level at all, drops every run,
     * transition and seat offset, because stored positions and clocks belong to the old level.
     */
    private static void checkDimension() {
        ClientLevel level = Minecraft.getInstance().level;
        ResourceKey<Level> key = level == null ? null : level.dimension();
        if (!Objects.equals(key, dimension)) {
            ACTIVE.clear();
            TRANSITIONS.clear();
            SEAT_OFFSETS.clear();
            dimension = key;
        }
    }

    public static void accept(ContextPayload payload) {
        checkDimension();
        // Sampled before the run is replaced, so a new transition starts from whatever was
        // showing, even a frame that was itself mid-blend.
        Frame previous = frame(payload.player(), 0);
        if (previous != null)
            TRANSITIONS.put(payload.player(), new Transition(previous, ticks,
                    SEAT_OFFSETS.getOrDefault(payload.player(), Vec3.ZERO)));
        // An inactive payload, an unknown kind or a variant outside 0..3 stops the run but keeps
        // the transition just stored, so the pose eases out toward the old clip's end.
        if (!payload.active() || payload.kind() < 0 || payload.kind() >= ContextClip.values().length
                || payload.variant() < 0 || payload.variant() > 3) {
            ACTIVE.remove(payload.player());
            return;
        }
        ContextClip clip = ContextClip.values()[payload.kind()];
        // One NaN or infinite coordinate makes the sum non-finite, so a single check rejects all
        // three; elapsed must lie in [0, duration).
        if (!Double.isFinite(payload.x() + payload.y() + payload.z())
                || payload.elapsed() < 0 || payload.elapsed() >= clip.duration) {
            ACTIVE.remove(payload.player());
            return;
        }
        ACTIVE.put(payload.player(), new Run(clip, payload.variant(),
                new PlaybackSnapshot(payload.elapsed(), ticks), new Vec3(payload.x(), payload.y(), payload.z())));
    }

    /**
     * The length depends on the clip being left, not the one entered: detail, stretch,
     * environmental, WARM and inspection clips fade over 12 ticks, all others over 6.
     */
    private static int transitionTicks(Transition transition) {
        ContextClip clip = transition.origin.clip;
        return clip.detail() || clip.stretch() || clip.environmental() || clip == ContextClip.WARM
                || clip.inspection() ? 12 : 6;
    }

    /**
     * Returns null under reduced motion. Progress is (ticks + partial - start) / length; for a
     * start of 100, tick 103, partial 0 and a 6-tick window it is 0.5. The pose goes to
     * ContextClip.blend with this raw progress while seatLeg uses the eased value, and when no
     * target is playing the blend ends at the origin clip's final sample with seatLeg heading to
     * zero.
     */
    private static Frame frame(UUID id, double partial) {
        if (Boolean.TRUE.equals(ClientConfig.REDUCED_MOTION.get())) return null;
        Run run = ACTIVE.get(id);
        Frame target = null;
        // Inspection clips need their own toggle and the INSPECT toggle as well.
        if (run != null && Boolean.TRUE.equals(ClientConfig.CONTEXT.get(run.clip).get())
                && (!run.clip.inspection() || Boolean.TRUE.equals(ClientConfig.CONTEXT.get(ContextClip.INSPECT).get()))) {
            double time = run.clock.time(ticks, partial);
            if (time < run.clip.duration) {
                target = new Frame(run.clip, run.variant, run.clip.sample(time, run.variant),
                        seatLeg(run.clip, time));
            }
        }
        Transition transition = TRANSITIONS.get(id);
        // A transition out of a clip that is now disabled in config is ignored, so the target, or
        // nothing, shows at once.
        if (transition != null && ticks + partial - transition.start < transitionTicks(transition)
                && Boolean.TRUE.equals(ClientConfig.CONTEXT.get(transition.origin.clip).get())) {
            Frame origin = transition.origin;
            ContextClip.Pose end = target == null
                    ? origin.clip.sample(origin.clip.duration, origin.variant)
                    : target.pose;
            return new Frame(target == null ? origin.clip : target.clip,
                    target == null ? origin.variant : target.variant,
                    ContextClip.blend(origin.pose, end, (ticks + partial - transition.start)
                            / transitionTicks(transition)),
                    origin.seatLeg + ((target == null ? 0 : target.seatLeg) - origin.seatLeg)
                            * MotionCurve.ease((ticks + partial - transition.start)
                                    / transitionTicks(transition)));
        }
        return target;
    }

    /**
     * Only seated clips bend the legs; SEAT_ENTER is passed as true so DetailActivity can tell
     * entering from the other seated clips.
     */
    private static double seatLeg(ContextClip clip, double time) {
        return clip.seated()
                ? DetailActivity.seatLeg(clip == ContextClip.SEAT_ENTER, time, clip.duration) : 0;
    }

    /**
     * The world-space offset is divided by the render scale; a zero or negative scale skips the
     * translation instead of dividing by zero.
     */
    public static void seatTransform(AvatarRenderState state, PoseStack pose, float scale) {
        Vec3 offset = state.getRenderData(OFFSET);
        if (offset != null && scale > 0)
            pose.translate(offset.x / scale, offset.y / scale, offset.z / scale);
    }

    /**
     * Lower-case clip name of the local player's current frame, or null whenever localActive is
     * false.
     */
    public static String localActionKey() {
        LocalPlayer p = Minecraft.getInstance().player;
        Frame f = p == null ? null : frame(p.getUUID(), 0);
        return f != null && localActive() ? f.clip.name().toLowerCase(Locale.ROOT) : null;
    }
    /**
     * Being hurt blocks the clip unless the player is on fire and FIRE_PAT is playing; intro, bed
     * and drop animations, item use, sleep and death also block it, and a frame must exist.
     */
    public static boolean localActive() {
        LocalPlayer p = Minecraft.getInstance().player;
        return p != null && p.isAlive() && !p.isSleeping() && !p.isUsingItem()
                && (p.hurtTime == 0 || p.isOnFire() && frame(p.getUUID(), 0) != null
                && frame(p.getUUID(), 0).clip == ContextClip.FIRE_PAT)
                && !IntroController.active() && !BedAnimations.isRunning(p.getUUID())
                && !DropAnimations.localActive() && frame(p.getUUID(), 0) != null;
    }
    /**
     * True only while a bobber is out and at least one of the four fishing clips is enabled.
     */
    public static boolean fishingHands() {
        LocalPlayer p = Minecraft.getInstance().player;
        return p != null && p.fishing != null && p.isAlive() && !p.isSleeping()
                && !Boolean.TRUE.equals(ClientConfig.REDUCED_MOTION.get())
                && (Boolean.TRUE.equals(ClientConfig.CONTEXT.get(ContextClip.FISH_CAST).get())
                || Boolean.TRUE.equals(ClientConfig.CONTEXT.get(ContextClip.FISH_WAIT).get())
                || Boolean.TRUE.equals(ClientConfig.CONTEXT.get(ContextClip.FISH_BITE).get())
                || Boolean.TRUE.equals(ClientConfig.CONTEXT.get(ContextClip.FISH_REEL).get()));
    }

    /**
     * Unlike fishingHands this needs no bobber, only a rod able to cast in either hand and the
     * cast or reel clip enabled.
     */
    public static boolean fishingPresentation() {
        LocalPlayer p = Minecraft.getInstance().player;
        return p != null && p.isAlive() && !p.isSleeping()
                && !Boolean.TRUE.equals(ClientConfig.REDUCED_MOTION.get())
                && (Boolean.TRUE.equals(ClientConfig.CONTEXT.get(ContextClip.FISH_CAST).get())
                || Boolean.TRUE.equals(ClientConfig.CONTEXT.get(ContextClip.FISH_REEL).get()))
                && (p.getMainHandItem().canPerformAction(ItemAbilities.FISHING_ROD_CAST)
                || p.getOffhandItem().canPerformAction(ItemAbilities.FISHING_ROD_CAST));
    }

    /**
     * When both hands hold a rod the main hand is chosen.
     */
    public static boolean nativeRodHand(InteractionHand hand) {
        LocalPlayer p = Minecraft.getInstance().player;
        if (p == null || !fishingPresentation()) return false;
        boolean main = p.getMainHandItem().canPerformAction(
                ItemAbilities.FISHING_ROD_CAST);
        return hand == (main ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND);
    }

    /**
     * WALL braces with the right arm on even variants; other clips use the main arm, swapped for
     * odd fishing variants. For a left-handed player on fishing variant 1, false != true gives the
     * right arm.
     */
    private static boolean right(Frame frame, AvatarRenderState state) {
        return frame.clip == ContextClip.WALL
                ? frame.variant % 2 == 0
                : (state.mainArm == HumanoidArm.RIGHT) != (frame.clip.fishing() && frame.variant % 2 == 1);
    }

    /**
     * Each arm rotation becomes vanilla * (1 - weight) + pose, so weight 1 replaces vanilla and
     * weight 0 keeps it with the pose added. For weight 0.5, vanilla 0.4 and mainX -1.0 the result
     * is -0.8.
     */
    public static void model(HumanoidModel<?> model, AvatarRenderState state) {
        Frame f = state.getRenderData(FRAME);
        if (f == null) return;
        ContextClip.Pose p = f.pose;
        boolean right = right(f, state);
        ModelPart main = right ? model.rightArm : model.leftArm;
        ModelPart other = right ? model.leftArm : model.rightArm;
        // Negating yaw and roll on the left side mirrors a right-side pose; pitch is not mirrored.
        float sign = right ? 1.0F : -1.0F;
        float weight = (float) p.weight();
        main.xRot = main.xRot * (1 - weight) + (float) p.mainX();
        main.yRot = main.yRot * (1 - weight) + (float) p.mainY() * sign;
        main.zRot = main.zRot * (1 - weight) + (float) p.mainZ() * sign;
        other.xRot = other.xRot * (1 - weight) + (float) p.otherX();
        other.yRot = other.yRot * (1 - weight) + (float) p.otherY() * sign;
        other.zRot = other.zRot * (1 - weight) + (float) p.otherZ() * sign;
        model.head.xRot += (float) p.head();
        // Inspection clips turn the head 30% of the main arm's yaw so the gaze follows the item.
        if (f.clip.inspection()) model.head.yRot += (float) (p.mainY() * 0.30) * sign;
        if (f.clip == ContextClip.BOW) {
            // Bend at the hip: body, head and arms rotate together around the leg joint
            // so the limbs stay attached to the torso.
            float hipY = (model.rightLeg.y + model.leftLeg.y) * 0.5F;
            float hipZ = (model.rightLeg.z + model.leftLeg.z) * 0.5F;
            for (ModelPart part : new ModelPart[] { model.body, model.head,
                    model.rightArm, model.leftArm }) {
                // Each part's offset from the hip is rotated by lean, and its own pitch gets the
                // same lean so its orientation matches its new position.
                HipBend.Point offset = HipBend.rotate(part.y - hipY, part.z - hipZ, p.lean());
                part.y = hipY + (float) offset.y();
                part.z = hipZ + (float) offset.z();
                part.xRot += (float) p.lean();
            }
        } else model.body.xRot += (float) p.lean();
        model.body.zRot += (float) p.roll() * sign;
        if (f.clip.seated()) {
            model.rightLeg.xRot += (float) f.seatLeg;
            model.leftLeg.xRot += (float) f.seatLeg;
            // Leg yaw shrinks as the seat pitch grows and reaches zero when |seatLeg| is 1.35.
            float spread = (float) (1 - Math.abs(f.seatLeg) / 1.35);
            model.rightLeg.yRot *= spread;
            model.leftLeg.yRot *= spread;
        }
        if (f.clip == ContextClip.STRETCH_MEDIUM || f.clip == ContextClip.STRETCH_LARGE) {
            // Stretch clips counter-pitch the legs at 35% of the lean and tilt them with 30% of
            // the roll.
            model.rightLeg.xRot += (float) (p.lean() * -0.35);
            model.leftLeg.xRot += (float) (p.lean() * -0.35);
            model.rightLeg.zRot += (float) (p.roll() * 0.30);
            model.leftLeg.zRot += (float) (p.roll() * 0.30);
        }
    }

    /**
     * At weight 0 the item sits at (side * 0.56, -0.52 - 0.60 * equip, -0.72); at weight 1 it sits
     * at (0, -0.22, -0.90), centred. Rotations are the pose's main-arm values in degrees, scaled
     * by 12, 20 and 24.
     */
    private static void inspectionAnchor(PoseStack stack, ContextClip.Pose p, double side,
            float equip) {
        double w = p.weight();
        // Pulls the held item toward the view center as the inspection weight rises.
        stack.translate(side * 0.56 * (1 - w), -0.52 + 0.30 * w - 0.60 * equip * (1 - w),
                -0.72 - 0.18 * w);
        stack.mulPose(Axis.XP.rotationDegrees((float) (p.mainX() * 12)));
        stack.mulPose(Axis.YP.rotationDegrees((float) (p.mainY() * 20 * side)));
        stack.mulPose(Axis.ZP.rotationDegrees((float) (p.mainZ() * 24 * side)));
    }

    /** Applies the clip's first-person hand transform with no equip offset. */
    public static void firstPerson(AvatarRenderState state, InteractionHand hand, PoseStack stack) {
        firstPerson(state, hand, stack, 0);
    }

    /**
     * Applies the frame's transform to one first-person hand; does nothing without a frame.
     */
    public static void firstPerson(AvatarRenderState state, InteractionHand hand, PoseStack stack,
            float equip) {
        if (state == null) return;
        Frame f = state.getRenderData(FRAME);
        if (f == null) return;
        ContextClip.Pose p = f.pose;
        // The given hand takes main-arm values when right() agrees with the player's main arm; on
        // WALL or odd fishing variants where right() flips, the off hand takes them instead.
        boolean main = (hand == InteractionHand.MAIN_HAND)
                == (right(f, state) == (state.mainArm == HumanoidArm.RIGHT));
        // While the bobber is out, the rod hand of a fishing clip keeps its vanilla placement.
        if (f.clip.fishing() && main && Minecraft.getInstance().player != null
                && Minecraft.getInstance().player.fishing != null) return;
        double x = main ? p.mainX() : p.otherX();
        double y = main ? p.mainY() : p.otherY();
        double z = main ? p.mainZ() : p.otherZ();
        // +1 for the hand on the player's right side, -1 for the left.
        double side = (hand == InteractionHand.MAIN_HAND ? state.mainArm
                : state.mainArm.getOpposite()) == HumanoidArm.RIGHT ? 1 : -1;
        if (f.clip.inspection()) {
            inspectionAnchor(stack, p, side, equip);
            // Flat items turn sideways toward the view; the final translation offsets the
            // anchor's rest position.
            boolean flatItem = Minecraft.getInstance().player != null
                    && !(Minecraft.getInstance().player.getMainHandItem().getItem()
                    instanceof BlockItem);
            if (flatItem)
                stack.mulPose(Axis.YP.rotationDegrees((float) (90 * p.weight() * side)));
            // With zero weight and zero rotations this cancels the anchor's translation exactly,
            // leaving the item where vanilla placed it.
            stack.translate(-side * 0.56, 0.52 + 0.60 * equip, 0.72);
            return;
        }
        LocalPlayer local = Minecraft.getInstance().player;
        // With the firstperson mod hiding resting hands, an empty main hand rises from 0.80 below,
        // reaching full height once weight is 1/3.
        if (!fishingPresentation() && hand == InteractionHand.MAIN_HAND && local != null
                && local.getMainHandItem().isEmpty()
                && ModList.get().isLoaded("firstperson") && FirstPersonCompat.hidesRestingHands())
            stack.translate(0, -0.80 * (1 - MotionCurve.ease(Math.min(1, p.weight() * 3))), 0);
        // Lean lowers the hand, pitch shifts it down and forward along its sine, and yaw pushes it
        // outward.
        stack.translate(-side * 0.08 * Math.abs(y), -0.10 * p.lean() - 0.12 * Math.sin(x),
                -0.16 * Math.sin(-x));
        stack.mulPose(Axis.XP.rotationDegrees((float) (x * 22)));
        stack.mulPose(Axis.YP.rotationDegrees((float) (y * 30 * side)));
        stack.mulPose(Axis.ZP.rotationDegrees((float) (z * 35 * side)));
    }

    @SubscribeEvent
    public static void extraHand(RenderHandEvent event) {
        if (!AnimationCompatibility.localPresentationAllowed()) return;
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        AvatarRenderState state = event.getPlayerState().avatarRenderState;
        // Skipped while BasicAnimations supplies a pose, so the two never draw hands together.
        if (state != null && state.getRenderData(BasicAnimations.FRAME) != null
                && state.getRenderData(BasicAnimations.FRAME).pose() != null) return;
        if (state == null || state.isInvisible) return;
        Frame f = state.getRenderData(FRAME);
        if (f == null) return;
        Minecraft mc = Minecraft.getInstance();
        // Only with an empty off hand, since the drawn hand stands in for it.
        if (mc.player == null || !mc.player.getOffhandItem().isEmpty()) return;
        ContextClip.Pose p = f.pose;
        if (p.weight() <= 0.001) return;
        if (!(f.clip.inspection() || f.clip.usesSupportHand())) return;
        if (f.clip.inspection() && mc.player.getMainHandItem().isEmpty()) return;
        AvatarRenderer<?> renderer = mc.getEntityRenderDispatcher().getRenderer(state);
        if (f.clip.inspection()) {
            PoseStack stack = event.getPoseStack();
            for (boolean right : new boolean[] { true, false }) {
                // One-hand inspections draw only the main-arm side; two-hand inspections draw
                // both.
                if (!(f.clip.twoHandInspection() || right == (state.mainArm == HumanoidArm.RIGHT))) continue;
                double side = right ? 1 : -1;
                stack.pushPose();
                try {
                    // Both hands share the main arm's anchor, and side then spreads them 0.26
                    // apart.
                    inspectionAnchor(stack, p, state.mainArm == HumanoidArm.RIGHT ? 1 : -1, event.getEquipProgress());
                    stack.translate(side * 0.26, -0.39, 0.38);
                    stack.mulPose(Axis.XP.rotationDegrees(-50));
                    stack.mulPose(Axis.ZP.rotationDegrees((float) (side * 8)));
                    stack.scale(0.80F, 0.80F, 0.80F);
                    stack.translate(side * 0.3125, -0.125, 0);
                    if (right) renderer.renderRightHand(stack, event.getSubmitNodeCollector(),
                            event.getPackedLight(), state.skin.body().texturePath(), state.showRightSleeve);
                    else renderer.renderLeftHand(stack, event.getSubmitNodeCollector(),
                            event.getPackedLight(), state.skin.body().texturePath(), state.showLeftSleeve);
                } finally {
                    // Popping in finally keeps the stack balanced even if hand rendering throws.
                    stack.popPose();
                }
            }
            return;
        }
        // The support hand is the arm opposite the main arm.
        boolean right = state.mainArm == HumanoidArm.LEFT;
        float side = right ? 1.0F : -1.0F;
        PoseStack stack = event.getPoseStack();
        stack.pushPose();
        try {
            stack.translate(0, -0.80 * (1 - MotionCurve.ease(Math.min(1, p.weight() * 3))), 0);
            // The off-hand transform of the frame moves the support hand, applied after the
            // rise-from-below translation.
            firstPerson(state, InteractionHand.OFF_HAND, stack);
            stack.translate(side * 0.48, -1.25, -0.65);
            stack.mulPose(Axis.XP.rotationDegrees(-25));
            stack.translate(side * 0.3125, -0.125, 0);
            if (right)
                renderer.renderRightHand(stack, event.getSubmitNodeCollector(), event.getPackedLight(),
                        state.skin.body().texturePath(), state.showRightSleeve);
            else renderer.renderLeftHand(stack, event.getSubmitNodeCollector(), event.getPackedLight(),
                    state.skin.body().texturePath(), state.showLeftSleeve);
        } finally {
            stack.popPose();
        }
    }

    public static void register(RegisterRenderStateModifiersEvent event) {
        // Runs for every avatar as its render state is filled, so remote players animate as well
        // as the local one.
        event.registerAvatarEntityModifier(new AvatarRenderStateModifier() {
            @Override
            public <T extends Avatar & ClientAvatarEntity> void accept(T avatar, AvatarRenderState state) {
                Frame f = frame(avatar.getUUID(), state.partialTick);
                // Sleeping, dying and the bed, observer and drop animations take priority and
                // clear the frame.
                if (state.hasPose(Pose.SLEEPING) || state.deathTime > 0
                        || BedAnimations.isRunning(avatar.getUUID())
                        || ObserverAnimations.time(avatar.getUUID(), state.partialTick) != null
                        || DropAnimations.time(avatar.getUUID(), state.partialTick) != null) f = null;
                // Casts 0.7 blocks perpendicular to the facing, at 1.15 * scale height; side 1 for
                // even variants aims at the player's right, matching the arm chosen by right().
                if (f != null && f.clip == ContextClip.WALL && avatar instanceof LivingEntity entity) {
                    double side = f.variant % 2 == 0 ? 1 : -1;
                    double yaw = Math.toRadians(entity.getYRot());
                    Vec3 from = entity.position().add(0, 1.15 * state.scale, 0);
                    BlockHitResult hit = entity.level().clip(new ClipContext(from,
                            from.add(-Math.cos(yaw) * side * .7, 0, -Math.sin(yaw) * side * .7),
                            ClipContext.Block.COLLIDER,
                            ClipContext.Fluid.NONE, entity));
                    // Without a wall beside the player the WALL clip is not shown.
                    if (hit.getType() != HitResult.Type.BLOCK) f = null;
                    else {
                        // Only the main arm's roll is kept, scaled by weight from the wall
                        // distance; its pitch, yaw, lean and roll are zeroed.
                        double roll = ContextClip.wallRoll(hit.getLocation().distanceTo(from), state.scale);
                        ContextClip.Pose p = f.pose;
                        // The main arm braces against the wall; its roll follows the wall distance.
                        f = new Frame(f.clip, f.variant,
                                new ContextClip.Pose(0, 0, roll * p.weight(),
                                        p.otherX(), p.otherY(), p.otherZ(), p.head(), 0, 0, p.weight()),
                                f.seatLeg);
                    }
                }
                state.setRenderData(FRAME, f);
                Run run = ACTIVE.get(avatar.getUUID());
                Vec3 offset = Vec3.ZERO;
                // Seated clips slide the avatar toward the payload's position by the seatTravel
                // fraction, but only if it is within 3 blocks (squared length 9).
                if (f != null && run != null && run.clip.seated()) {
                    Vec3 delta = run.origin.subtract(new Vec3(state.x, state.y, state.z));
                    if (delta.lengthSqr() <= 9) offset = delta.scale(DetailActivity.seatTravel(
                            run.clock.time(ticks, state.partialTick), run.clip.duration));
                }
                Transition transition = TRANSITIONS.get(avatar.getUUID());
                // During a transition the offset eases from the stored one toward the new one, so
                // a seat exit does not snap.
                if (f != null && transition != null && ticks + state.partialTick - transition.start
                        < transitionTicks(transition)) {
                    double blend = MotionCurve.ease((ticks + state.partialTick - transition.start)
                            / transitionTicks(transition));
                    offset = transition.offset.scale(1 - blend).add(offset.scale(blend));
                }
                state.setRenderData(OFFSET, offset);
                // Saved so the next transition can start from it; near-zero offsets are dropped
                // rather than stored.
                if (offset.lengthSqr() > 1.0E-10) SEAT_OFFSETS.put(avatar.getUUID(), offset);
                else SEAT_OFFSETS.remove(avatar.getUUID());
            }
        });
    }

    @SubscribeEvent
    public static void pockets(PlayerInteractEvent.RightClickEmpty event) {
        if (event.getEntity() != Minecraft.getInstance().player
                || event.getHand() != InteractionHand.MAIN_HAND || ticks < requestAfter
                || !Boolean.TRUE.equals(ClientConfig.CONTEXT.get(ContextClip.POCKETS).get())
                || Boolean.TRUE.equals(ClientConfig.REDUCED_MOTION.get())) return;
        // Rate limit: the next request may go 20 ticks later.
        requestAfter = ticks + 20;
        ClientPacketDistributor.sendToServer(new PocketRequest());
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        // Expired transitions and runs are dropped, then seat offsets whose player has neither.
        checkDimension();
        if (!Minecraft.getInstance().isPaused()) ticks++;
        TRANSITIONS.values().removeIf(transition -> ticks - transition.start >= transitionTicks(transition));
        // Partial tick 0 is used, so a run ends on the first whole tick at or past its duration.
        ACTIVE.values().removeIf(run -> run.clock.time(ticks, 0) >= run.clip.duration);
        SEAT_OFFSETS.keySet().removeIf(id -> !ACTIVE.containsKey(id) && !TRANSITIONS.containsKey(id));
    }

    @SubscribeEvent
    public static void clone(ClientPlayerNetworkEvent.Clone event) {
        // Only the run is dropped; a transition already stored still plays out.
        ACTIVE.remove(event.getOldPlayer().getUUID());
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Resets everything, including the clock and the pockets cooldown, so the next session
        // starts at tick 0.
        ACTIVE.clear();
        TRANSITIONS.clear();
        SEAT_OFFSETS.clear();
        dimension = null;
        ticks = 0;
        requestAfter = 0;
    }
}
