/*
 * Client-side state machine for the wake-up intro. `request` marks it pending. The tick handler
 * waits up to 40 ticks for the player to stand on the ground with no screen open, then forces
 * first person, records the start position and counts elapsed ticks. While active, it tilts the
 * camera, draws darkness, eyelids and a skip hint, blanks movement input and cancels interactions.
 * `finish` restores the camera, clears all run state and, if asked, tells the server. Afterwards
 * the hand-lowering value eases back to zero over 8 ticks.
 */
package dev.melmelin.rpganimation.client;

import dev.melmelin.rpganimation.FinishPayload;
import dev.melmelin.rpganimation.PreviewPayload;
import dev.melmelin.rpganimation.animation.EyeRubSequence;
import dev.melmelin.rpganimation.animation.WakeUpSequence;
import dev.melmelin.rpganimation.client.compat.AnimationCompatibility;
import dev.melmelin.rpganimation.mixin.ClientInputAccessor;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

@EventBusSubscriber(modid = "rpg_animation", value = Dist.CLIENT)
public final class IntroController {
    private static final Identifier EYELID_TEXTURE = Identifier.fromNamespaceAndPath("rpg_animation", "textures/gui/eyelid.png");
    private static final int EYELID_TINT = 0xFF687C70;
    /**
     * `pending` means a run was requested but has not started yet; `active` means the run is
     * playing.
     */
    private static boolean pending, active;
    /**
     * `elapsed` counts unpaused ticks of the active run, `waitTicks` counts ticks spent pending,
     * and `returnTicks` counts down the 8-tick hand ease after a finish.
     */
    private static int elapsed, waitTicks, returnTicks;
    /**
     * Hand-lowering value captured at finish; it is scaled down to zero while `returnTicks` runs
     * out.
     */
    private static double returnStart;
    private static CameraType previousPerspective;
    private static Vec3 origin;

    /**
     * Any current run is ended first without notifying the server, so the camera is restored
     * before the new request.
     */
    public static void request() { finish(false); pending = true; waitTicks = 0; }
    public static boolean active() { return active; }

    /**
     * Prefers the observer timeline for the local player when one exists. Otherwise it uses
     * elapsed - 1 + partialTick, floored at 0. The start tick already increments elapsed to 1, so
     * the first frames read 0 plus the partial tick.
     */
    private static double timelineTime(double partialTick) {
        var player = Minecraft.getInstance().player;
        Double observed = player == null ? null : ObserverAnimations.time(player.getUUID(), partialTick);
        return observed != null ? observed : Math.max(0.0, elapsed - 1 + partialTick);
    }

    public static EyeRubSequence.Frame eyeRubFrame(double partialTick) {
        return EyeRubSequence.sample(timelineTime(partialTick), ClientConfig.REDUCED_MOTION.get());
    }

    public static double handLowering(double partialTick) {
        if (!AnimationCompatibility.localPresentationAllowed("wake_up") || ClientConfig.REDUCED_MOTION.get()) return 0;
        if (active) return WakeUpSequence.handLowering(timelineTime(partialTick));
        // Smoothstep over the 8-tick return. With `returnTicks` at 4 and partialTick 0, p = 0.5,
        // giving 0.25 × (3 - 1) = 0.5 of `returnStart`. p clamps to 0 once the count runs out.
        double p = Math.max(0, Math.min(1, (returnTicks - partialTick) / 8));
        return returnStart * p * p * (3 - 2 * p);
    }

    public static WakeUpSequence.Frame frame(double partialTick) {
        return WakeUpSequence.sample(timelineTime(partialTick), ClientConfig.REDUCED_MOTION.get());
    }

    public static void finish(boolean notifyServer) {
        var mc = Minecraft.getInstance();
        boolean wasRunning = active || pending;
        // Read before `active` is cleared, since `handLowering` depends on it.
        double currentHandDrop = active ? handLowering(0) : 0;
        // The hand eases back only when the server is told, the run was active and the player is
        // alive. A finish with nothing running leaves a return under way alone.
        if (wasRunning) {
            returnTicks = notifyServer && active && mc.player != null && mc.player.isAlive() ? 8 : 0;
            returnStart = currentHandDrop;
        }
        if (previousPerspective != null) mc.options.setCameraType(previousPerspective);
        previousPerspective = null;
        pending = active = false;
        waitTicks = elapsed = 0;
        origin = null;
        if (notifyServer && wasRunning && mc.getConnection() != null) ClientPacketDistributor.sendToServer(FinishPayload.INSTANCE);
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        var mc = Minecraft.getInstance();
        // With no world loaded, any return ease is dropped. While paused, the countdown holds.
        if (mc.player == null || mc.level == null) { returnTicks = 0; returnStart = 0; }
        else if (!mc.isPaused() && returnTicks > 0) returnTicks--;
        if (!active && !pending) return;
        // Without a player or level there is nothing to finish on the server, so it is not
        // notified.
        if (mc.player == null || mc.level == null) { finish(false); return; }
        if (!AnimationCompatibility.localPresentationAllowed("wake_up")) { finish(false); return; }
        // Any of these conditions ends the run and notifies the server.
        if (!ClientConfig.ENABLED.get() || !mc.player.isAlive() || mc.player.isPassenger() || mc.player.isInWater() || mc.player.isInLava() || mc.player.isSpectator() || mc.player.isSleeping() || mc.player.hurtTime > 0) {
            finish(true); return;
        }
        if (pending) {
            // Gives up after more than 40 ticks of waiting.
            if (++waitTicks > 40) { finish(true); return; }
            // Stays pending while a screen is open or the player is airborne.
            if (mc.gui.screen() != null || !mc.player.onGround()) return;
            pending = false; active = true; elapsed = 0; origin = mc.player.position();
            previousPerspective = mc.options.getCameraType();
            mc.options.setCameraType(CameraType.FIRST_PERSON);
        }
        // A squared distance above 0.5 is about 0.71 blocks of movement. Switching away from first
        // person, opening a screen or leaving the ground also ends the run. On the start tick
        // these pass, because `origin` and the camera were just set.
        if (mc.gui.screen() != null || !mc.options.getCameraType().isFirstPerson() || origin.distanceToSqr(mc.player.position()) > 0.5 || !mc.player.onGround()) { finish(true); return; }
        // Only unpaused ticks advance the timeline.
        if (!mc.isPaused() && ++elapsed >= WakeUpSequence.DURATION) finish(true);
    }

    @SubscribeEvent
    public static void angles(ViewportEvent.ComputeCameraAngles event) {
        if (!active || !AnimationCompatibility.localPresentationAllowed("wake_up")) return;
        var frame = frame(event.getPartialTick());
        // The pitch offset is added to the current pitch, but the result is capped at 85.
        event.setPitch(Math.min(85, event.getPitch() + frame.pitchOffset()));
        event.setRoll(event.getRoll() + frame.roll());
    }

    @SubscribeEvent
    public static void overlay(RenderGuiEvent.Post event) {
        if (!active || !AnimationCompatibility.localPresentationAllowed("wake_up")) return;
        var mc = Minecraft.getInstance();
        var graphics = event.getGuiGraphics();
        var frame = frame(event.getPartialTick().getGameTimeDeltaPartialTick(true));
        int width = graphics.guiWidth(), height = graphics.guiHeight();
        // Darkness from 0 to 1 becomes the alpha of a black fill. For example, 0.5 rounds to 128,
        // giving 0x80000000.
        int alpha = Math.round(frame.darkness() * 255);
        if (alpha > 0) graphics.fill(0, 0, width, height, alpha << 24);
        if (frame.eyelids() > 0) {
            // Lids are drawn in columns at least 3 pixels wide, about 80 across the screen. A
            // 480-wide screen gives 6-pixel columns.
            int columnWidth = Math.max(3, (int) Math.ceil(width / 80.0));
            // `blit` is told the texture is twice the screen width and twice the larger screen
            // side, so screen-pixel UVs fall inside it. `midV` is its vertical middle.
            int textureWidth = width * 2, textureHeight = Math.max(width, height) * 2;
            float midV = textureHeight * 0.5F;
            for (int x = 0; x < width; x += columnWidth) {
                int w = Math.min(columnWidth, width - x);
                // Maps the column centre to the range -1 to 1. On a 480-wide screen, the first
                // 6-wide column gives 2 × 3 / 480 - 1 = -0.9875.
                double normalized = 2 * (x + w * 0.5) / width - 1;
                int top = WakeUpSequence.blockyLidHeight(normalized, frame.eyelids(), height, columnWidth);
                if (top <= 0) continue;
                // The top lid covers rows 0 to top, sampling the band just above `midV`. The
                // bottom lid uses a negative V height, so it samples from `midV` with V reversed,
                // mirroring the top lid.
                graphics.blit(RenderPipelines.GUI_TEXTURED, EYELID_TEXTURE, x, 0, x, midV - top, w, top, w, top, textureWidth, textureHeight, EYELID_TINT);
                graphics.blit(RenderPipelines.GUI_TEXTURED, EYELID_TEXTURE, x, height - top, x, midV, w, top, w, -top, textureWidth, textureHeight, EYELID_TINT);
                // A translucent dark band, at most one column wide, shades the inner edge of each
                // lid.
                int rim = Math.min(top, columnWidth);
                graphics.fill(x, top - rim, x + w, top, 0x50181818);
                graphics.fill(x, height - top, x + w, height - top + rim, 0x50181818);
            }
        }
        var text = Component.translatable("rpg_animation.intro.skip");
        graphics.text(mc.font, text, (width - mc.font.width(text)) / 2, height - 28, 0xFFD5D5D5);
    }

    @SubscribeEvent
    public static void input(MovementInputUpdateEvent event) {
        if (!active || event.getEntity() != Minecraft.getInstance().player) return;
        // Clears key presses and the movement vector on every input update, so the player cannot
        // move during the run. The vector is set through the mixin accessor.
        event.getInput().keyPresses = Input.EMPTY;
        ((ClientInputAccessor) event.getInput()).rpgAnimation$setMoveVector(Vec2.ZERO);
    }

    @SubscribeEvent
    public static void interaction(InputEvent.InteractionKeyMappingTriggered event) {
        // Interaction keys are cancelled and the hand does not swing.
        if (active) { event.setCanceled(true); event.setSwingHand(false); }
    }

    @SubscribeEvent
    public static void key(InputEvent.Key event) {
        // Only a press (action 1) of space (GLFW 32) or escape (GLFW 256) skips.
        if (active && event.getAction() == 1 && (event.getKey() == 32 || event.getKey() == 256)) finish(true);
    }

    /**
     * Logging out ends any run without sending anything to the server.
     */
    @SubscribeEvent public static void logout(ClientPlayerNetworkEvent.LoggingOut event) { finish(false); }

    @SubscribeEvent
    public static void commands(RegisterClientCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("rpganimation")
                .then(Commands.literal("preview").executes(ctx -> {
                    // Returns 0 without sending when the presentation is disallowed or the mod is
                    // disabled on the client.
                    if (!AnimationCompatibility.localPresentationAllowed("wake_up") || !ClientConfig.ENABLED.get()) return 0;
                    ClientPacketDistributor.sendToServer(PreviewPayload.INSTANCE);
                    return 1;
                }))
                .then(Commands.literal("skip").executes(ctx -> { finish(true); return 1; })));
    }
}
