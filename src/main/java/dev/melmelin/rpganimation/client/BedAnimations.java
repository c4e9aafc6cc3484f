/*
 * Keeps client-side bed entry and exit animations, one run per player UUID, started or stopped by
 * accept and aged against a local tick counter that the tick handler advances. Every query turns a
 * run's snapshot plus the current tick and partial tick into an age, and treats the run as gone
 * once that age reaches its duration. The age feeds a render-state modifier, whose body offset
 * transform later applies, and also the local first-person camera position and angles.
 */
package dev.melmelin.rpganimation.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.melmelin.rpganimation.BedAnimationPayload;
import dev.melmelin.rpganimation.animation.AnimationTempo;
import dev.melmelin.rpganimation.animation.BedEntrySequence;
import dev.melmelin.rpganimation.animation.BedExitSequence;
import dev.melmelin.rpganimation.animation.BedGeometry;
import dev.melmelin.rpganimation.animation.MotionCurve;
import dev.melmelin.rpganimation.animation.PlaybackSnapshot;
import dev.melmelin.rpganimation.client.compat.AnimationCompatibility;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.ClientAvatarEntity;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.context.ContextKey;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.renderstate.AvatarRenderStateModifier;
import net.neoforged.neoforge.client.renderstate.RegisterRenderStateModifiersEvent;

@EventBusSubscriber(modid = "rpg_animation", value = Dist.CLIENT)
public final class BedAnimations {
    /**
     * The modifier in register writes TIME, POSE and ACTION for other renderers; TRANSFORM is read
     * back only by transform.
     */
    public static final ContextKey<Double> TIME = new ContextKey<>(Identifier.fromNamespaceAndPath("rpg_animation", "bed_time"));
    public static final ContextKey<BedGeometry.Scene> POSE = new ContextKey<>(Identifier.fromNamespaceAndPath("rpg_animation", "bed_pose"));
    public static final ContextKey<String> ACTION = new ContextKey<>(Identifier.fromNamespaceAndPath("rpg_animation", "bed_action"));
    private static final ContextKey<BedGeometry.Transform> TRANSFORM = new ContextKey<>(Identifier.fromNamespaceAndPath("rpg_animation", "bed_transform"));
    /**
     * The clock is built from the payload's elapsed ticks and the local tick count at arrival, and
     * yields the run's age.
     */
    private record Run(BedAnimationPayload payload, PlaybackSnapshot clock) {}
    private static final Map<UUID, Run> RUNNING = new HashMap<>();
    private static long ticks;
    private static ResourceKey<Level> dimension;

    // Running animations are dropped whenever the client changes dimension.
    private static void checkDimension() {
        var level = Minecraft.getInstance().level;
        var current = level == null ? null : level.dimension();
        // A null level counts as a state too, so loading into a world or leaving one also clears
        // the runs.
        if (!Objects.equals(current, dimension)) {
            RUNNING.clear();
            dimension = current;
        }
    }

    public static void accept(BedAnimationPayload payload) {
        checkDimension();
        // A payload is kept only when it is active, elapsed is from 0 up to but below the
        // duration, facing is 0 to 3, all values are finite, and origin lies within 8 blocks of
        // the bed (64 is 8 squared; an origin 9 blocks away gives 81 and is rejected).
        if (!payload.active() || payload.elapsed() < 0
                || payload.elapsed() >= duration(payload)
                || payload.facing() < 0 || payload.facing() > 3
                || !finite(payload.origin()) || !finite(payload.bed())
                || !Float.isFinite(payload.yaw()) || !Float.isFinite(payload.pitch())
                || payload.origin().distanceToSqr(payload.bed()) > 64.0) {
            // A rejected or inactive payload ends the player's current run, so an inactive payload
            // acts as a stop.
            RUNNING.remove(payload.player());
            return;
        }
        RUNNING.put(payload.player(), new Run(
                payload, new PlaybackSnapshot(payload.elapsed(), ticks)));
    }

    private static boolean finite(Vec3 v) {
        return Double.isFinite(v.x) && Double.isFinite(v.y) && Double.isFinite(v.z);
    }

    /**
     * Null means no animation applies: the setting is off, reduced motion is on, there is no run,
     * or the age is at or past the duration.
     */
    private static Double time(UUID id, double partial) {
        if (!ClientConfig.BED_ANIMATION.get() || ClientConfig.REDUCED_MOTION.get()) return null;
        Run run = RUNNING.get(id);
        if (run == null) return null;
        double t = run.clock.time(ticks, partial);
        return t < duration(run.payload) ? t : null;
    }

    public static boolean isRunning(UUID id) { return time(id, 0) != null; }

    // Length in ticks: exit, reluctant exit, or entry.
    private static int duration(BedAnimationPayload p) {
        // The reluctant-wake setting is read on each call, so toggling it mid-exit changes the
        // length and the phase curve together.
        return p.exiting() ? p.reluctant() && ClientConfig.RELUCTANT_WAKE.get() ? 86 : 70 : 64;
    }

    private static double phase(BedAnimationPayload p, double age) {
        return p.exiting() ? p.reluctant() && ClientConfig.RELUCTANT_WAKE.get()
                ? BedExitSequence.reluctantPhase(age) : BedExitSequence.phase(age) : AnimationTempo.entry(age);
    }

    private static Direction direction(BedAnimationPayload p) {
        return switch (p.facing()) {
            case 1 -> Direction.EAST;
            case 2 -> Direction.SOUTH;
            case 3 -> Direction.WEST;
            // Facing 0 takes the default, north.
            default -> Direction.NORTH;
        };
    }

    /**
     * Returns the local run only when it matches the sleeping state, and may delete it as a side
     * effect.
     */
    private static Run localRun(float partial) {
        var p = Minecraft.getInstance().player;
        if (p == null || !p.isAlive() || time(p.getUUID(), partial) == null) return null;
        var run = RUNNING.get(p.getUUID());
        // Entry plays only while sleeping and exit only while awake; a mismatched run is ignored
        // but kept.
        if (p.isSleeping() == run.payload.exiting()) return null;
        // Getting hurt, mounting or moving away cancels the exit animation.
        if (run.payload.exiting()
                && (p.hurtTime > 0 || p.isPassenger()
                || p.position().distanceToSqr(run.payload.origin()) > 0.04)) {
            // 0.04 is 0.2 squared, so drifting more than 0.2 blocks from the origin cancels the
            // exit.
            RUNNING.remove(p.getUUID());
            return null;
        }
        return run;
    }

    public static BedGeometry.Scene localScene(float partial) {
        var p = Minecraft.getInstance().player;
        var run = localRun(partial);
        return run == null ? null : scene(
                run.payload, direction(run.payload), p.getEyeHeight(Pose.STANDING), p.getScale(),
                run.clock.time(ticks, partial));
    }

    public static double localUpright(float partial) { return localRun(partial) == null ? 0 : 1; }

    public static Vec3 cameraPosition(Vec3 vanilla, float partial) {
        var run = localRun(partial);
        if (run == null) return vanilla;
        double age = run.clock.time(ticks, partial);
        var frame = BedEntrySequence.sample(phase(run.payload, age));
        var eye = localScene(partial).eye();
        // An exit aims 0.35 above the bed, and an entry aims at the vanilla camera.
        var bed = run.payload.exiting() ? run.payload.bed().add(0, .35, 0) : vanilla;
        // Recline 0 puts the camera on the scene eye and 1 on the target; for a 70-tick exit the
        // final blend argument is 0 at age 58 and 0.5 at age 64.
        var position = new Vec3(eye.x(), eye.y(), eye.z()).lerp(bed, frame.recline());
        // During the last 12 ticks of an exit the camera blends back to vanilla.
        return run.payload.exiting()
                ? position.lerp(
                        vanilla,
                        MotionCurve.ease((age - (duration(run.payload) - 12)) / 12))
                : position;
    }

    public record CameraAngles(float yaw, float pitch) {}

    public static CameraAngles cameraAngles(float vanillaYaw, float vanillaPitch, float partial) {
        var mc = Minecraft.getInstance();
        if (mc.getCameraEntity() != mc.player || !mc.options.getCameraType().isFirstPerson()) {
            return null;
        }
        var run = localRun(partial);
        if (run == null) return null;
        var payload = run.payload;
        double age = run.clock.time(ticks, partial);
        var f = BedEntrySequence.sample(phase(payload, age));
        var pose = localScene(partial);
        double yaw = 180 - pose.transform().yaw();
        // Recline turns yaw toward the sleeping yaw: facing times 90 on exit (facing 2 gives 180),
        // or the player's own yaw on entry.
        double sleepYaw = payload.exiting() ? payload.facing() * 90 : vanillaYaw;
        yaw += BedGeometry.angleDelta(yaw, sleepYaw) * f.recline();
        // Turn fades out the payload pitch, support adds up to 72 degrees, and recline fades both;
        // turn 1, support 0.5 and recline 0 give 36.
        double pitch = (payload.pitch() * (1 - f.turn()) + 72 * f.support()) * (1 - f.recline());
        if (!payload.exiting()) {
            pitch += vanillaPitch * f.recline();
        } else {
            // This is the same end blend as in cameraPosition, easing yaw and pitch back to the
            // vanilla values.
            double finish = MotionCurve.ease((age - (duration(payload) - 12)) / 12);
            yaw += BedGeometry.angleDelta(yaw, vanillaYaw) * finish;
            pitch += (vanillaPitch - pitch) * finish;
        }
        return new CameraAngles((float) yaw, (float) pitch);
    }

    private static BedGeometry.Scene scene(BedAnimationPayload p, Direction d, double eyeHeight, double scale, double age) {
        double angle = switch (d) {
            case SOUTH -> 90;
            case WEST -> 0;
            case NORTH -> 270;
            case EAST -> 180;
            default -> 0;
        };
        // The age becomes a phase through the same curve that duration selects.
        var result = BedGeometry.scene(
                p.origin().x, p.origin().y, p.origin().z,
                p.bed().x, p.bed().y, p.bed().z,
                p.yaw(), angle, d.getStepX(), d.getStepZ(),
                eyeHeight, scale, phase(p, age));
        if (p.exiting() && p.reluctant() && ClientConfig.RELUCTANT_WAKE.get()) {
            // Blend the right arm towards a face-rubbing motion.
            double rub = BedExitSequence.faceRub(age);
            // The arm target is -2.45 radians wobbling by 0.12, and the head rises by 0.18 times
            // the rub weight.
            return new BedGeometry.Scene(result.transform(), result.hip(), result.eye(), result.leadLeg(), result.trailLeg(),
                    result.arm() * (1 - rub) + (-2.45 + .12 * Math.sin((age - 12) * .8)) * rub,
                    result.head() + .18 * rub, result.leftArm());
        }
        return result;
    }

    /**
     * Uses time rather than localRun, so the sleeping-state check is skipped and the run is never
     * removed here.
     */
    public static String localActionKey() {
        var p = Minecraft.getInstance().player;
        if (p != null && ClientConfig.BED_ANIMATION.get() && time(p.getUUID(), 0) != null) {
            return RUNNING.get(p.getUUID()).payload.exiting() ? "bed_exit" : "bed_entry";
        }
        return null;
    }

    public static void register(RegisterRenderStateModifiersEvent event) {
        event.registerAvatarEntityModifier(new AvatarRenderStateModifier() {
            @Override
            public <T extends Avatar & ClientAvatarEntity> void accept(T avatar, AvatarRenderState state) {
                // Resetting all five keys first keeps a non-animating avatar free of them,
                // including the arm renderer's hide flag.
                state.setRenderData(ACTION, null);
                state.setRenderData(TIME, null);
                state.setRenderData(TRANSFORM, null);
                state.setRenderData(POSE, null);
                state.setRenderData(BedArmRenderer.HIDE_LOCAL_BODY, null);
                Double age = time(avatar.getUUID(), state.partialTick);
                if (age == null || state.deathTime > 0) return;
                var p = RUNNING.get(avatar.getUUID()).payload;
                String action = p.exiting() ? "bed_exit" : "bed_entry";
                // ACTION is set before the compatibility check, so other code sees it even when
                // the body animation is withheld.
                state.setRenderData(ACTION, action);
                if (!AnimationCompatibility.bodyAllowed(state, action)) return;
                if (state.hasPose(Pose.SLEEPING) == p.exiting()) return;
                var scene = scene(p, direction(p), avatar.getEyeHeight(Pose.STANDING), state.scale, age);
                var t = scene.transform();
                state.setRenderData(TIME, age);
                state.setRenderData(POSE, scene);
                // Store the transform relative to the rendered entity position.
                state.setRenderData(TRANSFORM, new BedGeometry.Transform(t.x() + p.bed().x - state.x,
                        t.y() + p.bed().y - state.y, t.z() + p.bed().z - state.z, t.yaw(), t.tilt()));
                // The standing pose stops vanilla from laying the model down, and the bed
                // transform supplies the motion instead.
                state.pose = Pose.STANDING;
            }
        });
    }

    /**
     * Divides the offset by scale before translating, then turns yaw about Y and tilt (stored in
     * radians) about X; returning false leaves the stack untouched.
     */
    public static boolean transform(AvatarRenderState state, PoseStack pose, float scale) {
        var t = state.getRenderData(TRANSFORM);
        if (t == null) return false;
        pose.translate(t.x() / scale, t.y() / scale, t.z() / scale);
        pose.rotateDegrees(Axis.YP, (float) t.yaw());
        pose.rotateDegrees(Axis.XP, (float) Math.toDegrees(t.tilt()));
        return true;
    }

    /**
     * Pausing freezes every age, and runs whose age at partial 0 has reached their duration are
     * pruned.
     */
    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        checkDimension();
        if (!Minecraft.getInstance().isPaused()) ticks++;
        RUNNING.values().removeIf(run -> run.clock.time(ticks, 0) >= duration(run.payload));
    }

    @SubscribeEvent
    public static void clone(ClientPlayerNetworkEvent.Clone event) {
        RUNNING.remove(event.getOldPlayer().getUUID());
    }

    /**
     * Resets all shared state for the next session.
     */
    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        RUNNING.clear(); dimension = null; ticks = 0;
    }
}
