/*
 * Plays a client-side pickup arm animation for each player, driven by pickup payloads from the
 * server. accept stores a snapshot pairing the server's elapsed time with the client tick counter.
 * tick advances that counter and drops finished entries. The avatar modifier from register turns
 * each snapshot into a per-frame time under TIME, and firstPerson and model read that time back to
 * pose the arm. RUNNING, ticks and dimension are shared static state; they are cleared on a
 * dimension change or logout, and a player's entry is removed when that player is cloned.
 */
package dev.melmelin.rpganimation.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.melmelin.rpganimation.PickupPayload;
import dev.melmelin.rpganimation.animation.PickupSequence;
import dev.melmelin.rpganimation.animation.PlaybackSnapshot;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.ClientAvatarEntity;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.context.ContextKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.renderstate.AvatarRenderStateModifier;
import net.neoforged.neoforge.client.renderstate.RegisterRenderStateModifiersEvent;

/** Client-local pickup playback driven by pickup payloads from the server. */
@EventBusSubscriber(modid = "rpg_animation", value = Dist.CLIENT)
public final class PickupAnimations {
    /**
     * Render-data slot holding the playback time for one frame; it stays null when nothing should
     * play, and then firstPerson and model leave the pose untouched.
     */
    public static final ContextKey<Double> TIME = new ContextKey<>(
            Identifier.fromNamespaceAndPath("rpg_animation", "pickup_time"));

    /**
     * Keyed by player UUID; each snapshot holds the server's elapsed time and the value of ticks
     * when the payload arrived.
     */
    private static final Map<UUID, PlaybackSnapshot> RUNNING = new HashMap<>();
    /**
     * Count of unpaused client ticks since the last logout; every snapshot measures its progress
     * against this counter.
     */
    private static long ticks;
    /**
     * Dimension seen on the previous check; null before the first check and after logout.
     */
    private static ResourceKey<Level> dimension;

    private PickupAnimations() {}

    /**
     * Called on every payload and every tick, so entries from a previous dimension never carry
     * over; a level becoming null also counts as a change and clears everything.
     */
    private static void checkDimension() {
        ClientLevel level = Minecraft.getInstance().level;
        ResourceKey<Level> current = level == null ? null : level.dimension();
        if (!Objects.equals(current, dimension)) {
            RUNNING.clear();
            dimension = current;
        }
    }

    /**
     * An inactive payload, or an elapsed value outside [0, DURATION), removes the entry; for
     * example, elapsed equal to DURATION stops playback. Otherwise any existing snapshot is
     * replaced, restarting from the server's elapsed time at the current tick.
     */
    public static void accept(PickupPayload payload) {
        checkDimension();
        if (!payload.active() || payload.elapsed() < 0 || payload.elapsed() >= PickupSequence.DURATION) {
            RUNNING.remove(payload.player());
        } else {
            RUNNING.put(payload.player(), new PlaybackSnapshot(payload.elapsed(), ticks));
        }
    }

    /**
     * Returns null when the player has no snapshot; otherwise the snapshot computes the time from
     * the current tick count and partialTick.
     */
    public static Double time(UUID player, double partialTick) {
        PlaybackSnapshot playback = RUNNING.get(player);
        return playback == null ? null : playback.time(ticks, partialTick);
    }

    /**
     * False whenever another state blocks the pickup, such as death, sleep, item use, a recent
     * hurt, disabled config, or a running drop, intro or bed animation. It samples with
     * partialTick 0, so only whole ticks are checked against DURATION.
     */
    public static boolean localActive() {
        LocalPlayer p = Minecraft.getInstance().player;
        if (p == null || !p.isAlive() || p.isSleeping() || p.isUsingItem() || p.hurtTime > 0
                || !ClientConfig.PICKUP_ANIMATION.get() || ClientConfig.REDUCED_MOTION.get()
                || DropAnimations.localActive() || IntroController.active()
                || BedAnimations.isRunning(p.getUUID())) return false;
        Double age = time(p.getUUID(), 0);
        return age != null && age < PickupSequence.DURATION;
    }

    /**
     * Only the main hand moves. side is -1 for a left main arm, which mirrors the x offset and the
     * z roll; all offsets scale with the sampled reach and gather factors.
     */
    public static void firstPerson(AvatarRenderState avatar, InteractionHand hand, PoseStack pose) {
        if (avatar == null || hand != InteractionHand.MAIN_HAND) return;
        Double time = avatar.getRenderData(TIME);
        if (time == null) return;
        var f = PickupSequence.sample(time);
        float side = avatar.mainArm == HumanoidArm.RIGHT ? 1 : -1;
        pose.translate(-side * 0.10 * f.gather(), -0.14 * f.reach() + 0.22 * f.gather(), -0.20 * f.reach() + 0.10 * f.gather());
        pose.rotateDegrees(Axis.XP, (float) (25 * f.reach() - 18 * f.gather()));
        pose.rotateDegrees(Axis.ZP, (float) (side * 10.0F * f.gather()));
    }

    /**
     * The sampled weight fades out the model's own arm rotation, while the reach and gather offset
     * on xRot is applied unscaled. zRot moves toward ±0.12 by the same weight; for example, with a
     * weight of 0.5, a zRot of 0 becomes -0.06 for a right arm.
     */
    public static void model(HumanoidModel<?> model, AvatarRenderState avatar) {
        Double time = avatar.getRenderData(TIME);
        if (time == null) return;
        var f = PickupSequence.sample(time);
        float amount = (float) f.weight();
        boolean right = avatar.mainArm == HumanoidArm.RIGHT;
        ModelPart arm = right ? model.rightArm : model.leftArm;
        arm.xRot = arm.xRot * (1 - amount) - (float) (0.45 * f.reach() + 1.25 * f.gather());
        arm.yRot *= 1 - amount;
        arm.zRot += ((right ? -0.12F : 0.12F) - arm.zRot) * amount;
    }

    /**
     * Runs for each avatar as its render state is built, and leaves TIME null while pickups are
     * disabled or reduced motion is on. It also leaves TIME null while a drop, bed or observer
     * animation plays, or while the avatar sleeps or is dying, so those animations take
     * precedence.
     */
    public static void register(RegisterRenderStateModifiersEvent event) {
        event.registerAvatarEntityModifier(new AvatarRenderStateModifier() {
            @Override
            public <T extends Avatar & ClientAvatarEntity> void accept(T avatar, AvatarRenderState state) {
                PlaybackSnapshot playback = RUNNING.get(avatar.getUUID());
                Double time = playback == null || !ClientConfig.PICKUP_ANIMATION.get()
                        || ClientConfig.REDUCED_MOTION.get()
                        || DropAnimations.time(avatar.getUUID(), state.partialTick) != null
                        || BedAnimations.isRunning(avatar.getUUID())
                        || ObserverAnimations.time(avatar.getUUID(), state.partialTick) != null
                        || state.hasPose(Pose.SLEEPING) || state.deathTime > 0.0F ? null
                        : playback.time(ticks, state.partialTick);
                // Times at or past DURATION are cleared here too, because an entry can outlive its
                // end by part of a tick before tick removes it.
                state.setRenderData(TIME, time == null || time >= PickupSequence.DURATION ? null : time);
            }
        });
    }

    /**
     * ticks does not advance while the game is paused, which freezes every playback time. The
     * sweep runs after the increment, using partialTick 0.
     */
    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        checkDimension();
        if (!Minecraft.getInstance().isPaused()) ticks++;
        RUNNING.values().removeIf(playback -> playback.time(ticks, 0)
                >= PickupSequence.DURATION);
    }

    /**
     * The old player object's UUID entry is dropped when the client player is replaced.
     */
    @SubscribeEvent
    public static void clone(ClientPlayerNetworkEvent.Clone event) {
        RUNNING.remove(event.getOldPlayer().getUUID());
    }

    /**
     * Resets all three pieces of shared state, so the next session starts with the counter at
     * zero.
     */
    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        RUNNING.clear();
        dimension = null;
        ticks = 0;
    }
}
