/*
 * Tracks short drop gestures per player on the client and turns them into arm poses at render
 * time. accept stores a snapshot built from a DropPayload's elapsed time and the local tick
 * counter; tick advances that counter while the game is not paused and discards snapshots that
 * have reached DropSequence.DURATION. The registered render-state modifier writes each avatar's
 * playback time into TIME unless config or a conflicting state blocks it, and model and
 * firstPerson read TIME back to bend the main arm by DropSequence.strength. The map is cleared on
 * dimension change and logout, and the old entity's entry is dropped when the player is cloned.
 */
package dev.melmelin.rpganimation.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.melmelin.rpganimation.DropPayload;
import dev.melmelin.rpganimation.animation.DropSequence;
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

@EventBusSubscriber(modid = "rpg_animation", value = Dist.CLIENT)
public final class DropAnimations {
    /**
     * The render state holds this value only while a drop pose should be drawn; null means no pose
     * for that frame.
     */
    public static final ContextKey<Double> TIME = new ContextKey<>(
        Identifier.fromNamespaceAndPath("rpg_animation", "drop_time"));

    /**
     * Holds one snapshot per player UUID; a newer payload replaces the older one.
     */
    private static final Map<UUID, PlaybackSnapshot> RUNNING = new HashMap<>();
    /**
     * A local counter that does not advance while paused; reset to zero on logout.
     */
    private static long ticks;
    private static ResourceKey<Level> dimension;

    private DropAnimations() {}

    /**
     * Objects.equals also handles a null level, so moving from no level into a world, or between
     * dimensions, clears every playback.
     */
    private static void checkDimension() {
        ClientLevel level = Minecraft.getInstance().level;
        ResourceKey<Level> current = level == null ? null : level.dimension();
        if (!Objects.equals(current, dimension)) {
            RUNNING.clear();
            dimension = current;
        }
    }

    public static void accept(DropPayload payload) {
        checkDimension();
        // Acts as a stop: an inactive payload, or an elapsed time outside 0 inclusive to DURATION
        // exclusive, removes the entry. An elapsed value exactly equal to DURATION is removed
        // rather than stored.
        if (!payload.active() || payload.elapsed() < 0 || payload.elapsed() >= DropSequence.DURATION) {
            RUNNING.remove(payload.player());
            return;
        }
        RUNNING.put(payload.player(), new PlaybackSnapshot(payload.elapsed(), ticks));
    }

    public static Double time(UUID player, double partialTick) {
        PlaybackSnapshot playback = RUNNING.get(player);
        return playback == null ? null : playback.time(ticks, partialTick);
    }

    /**
     * Returns false if any blocking state or setting holds; otherwise it is true only while the
     * local player's playback is still short of DURATION.
     */
    public static boolean localActive() {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null || !player.isAlive() || player.isSleeping() || player.isUsingItem()
                || player.hurtTime > 0
                || !ClientConfig.DROP_ANIMATION.get() || ClientConfig.REDUCED_MOTION.get()
                || IntroController.active() || BedAnimations.isRunning(player.getUUID())) return false;
        // A partial tick of 0.0 gives the time at the last whole tick.
        Double age = time(player.getUUID(), 0.0);
        return age != null && age < DropSequence.DURATION;
    }

    public static void firstPerson(AvatarRenderState avatar, InteractionHand hand, PoseStack pose) {
        if (avatar == null || hand != InteractionHand.MAIN_HAND) return;
        Double time = avatar.getRenderData(TIME);
        if (time == null) return;
        double amount = DropSequence.strength(time);
        // side mirrors the sideways shift and the roll: with amount 1 and a right main arm, the
        // translation is (-0.06, -0.10, -0.24) with a 16 degree pitch and a -7 degree roll, while
        // a left arm gives +0.06 and +7 degrees.
        float side = avatar.mainArm == HumanoidArm.RIGHT ? 1F : -1F;
        pose.translate(-side * 0.06 * amount, -0.10 * amount, -0.24 * amount);
        pose.rotateDegrees(Axis.XP, (float) (16.0 * amount));
        pose.rotateDegrees(Axis.ZP, (float) (-side * 7.0F * amount));
    }

    public static void model(HumanoidModel<?> model, AvatarRenderState avatar) {
        Double time = avatar.getRenderData(TIME);
        if (time == null) return;
        float amount = (float) DropSequence.strength(time);
        boolean right = avatar.mainArm == HumanoidArm.RIGHT;
        ModelPart arm = right ? model.rightArm : model.leftArm;
        // Each rotation is blended toward a target by amount, with xRot going to -0.95, yRot to 0
        // and zRot to ±0.12. For example, at amount 0.5 and xRot 0, xRot becomes -0.475.
        arm.xRot += (-0.95F - arm.xRot) * amount;
        arm.yRot *= 1.0F - amount;
        arm.zRot += ((right ? -0.12F : 0.12F) - arm.zRot) * amount;
    }

    public static void register(RegisterRenderStateModifiersEvent event) {
        event.registerAvatarEntityModifier(new AvatarRenderStateModifier() {
            @Override
            public <T extends Avatar & ClientAvatarEntity> void accept(T avatar,
                                                                       AvatarRenderState state) {
                PlaybackSnapshot playback = RUNNING.get(avatar.getUUID());
                // Any disabling setting, a bed or observer animation, sleeping, or a death
                // animation forces null, which suppresses the pose for that frame.
                Double time = playback == null || !ClientConfig.DROP_ANIMATION.get()
                    || ClientConfig.REDUCED_MOTION.get()
                    || BedAnimations.isRunning(avatar.getUUID())
                    || ObserverAnimations.time(avatar.getUUID(), state.partialTick) != null
                    || state.hasPose(Pose.SLEEPING)
                    || state.deathTime > 0F
                    ? null : playback.time(ticks, state.partialTick);
                // Also clears the value when interpolation has carried the time to DURATION or
                // beyond, before the tick cleanup removes the entry.
                state.setRenderData(TIME, time != null && time < DropSequence.DURATION ? time : null);
            }
        });
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        checkDimension();
        if (!Minecraft.getInstance().isPaused()) ticks++;
        // Removing through the values view deletes the whole map entry.
        RUNNING.values().removeIf(snapshot -> snapshot.time(ticks, 0.0) >= DropSequence.DURATION);
    }

    @SubscribeEvent
    public static void clone(ClientPlayerNetworkEvent.Clone event) {
        // Removes the old entity's UUID so its playback is not applied to the replacement player.
        RUNNING.remove(event.getOldPlayer().getUUID());
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        RUNNING.clear();
        dimension = null;
        ticks = 0L;
    }
}
