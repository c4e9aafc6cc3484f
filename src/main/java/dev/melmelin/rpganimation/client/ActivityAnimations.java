/*
 * Tracks which players are typing, browsing or idle, and animates them on the client. Each
 * unpaused client tick reads local input, the open screen and player movement to work out the
 * local activity, then sends a throttled ActivityRequest and a periodic SubscriptionRequest to the
 * server. `accept` stores incoming ActivityPayloads in STATES, keyed by player UUID. A render
 * state modifier samples a blended Frame from those states and stores it, plus a label and a panel
 * owner, as render data. `model`, `draw` and `submitTypingHands` read that data while rendering.
 * Every timestamp is measured against the shared `ticks` counter, and `reset` clears all of it
 * whenever the level changes or the player logs out.
 */
package dev.melmelin.rpganimation.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.melmelin.rpganimation.ActivityPayload;
import dev.melmelin.rpganimation.ActivityRequest;
import dev.melmelin.rpganimation.SubscriptionRequest;
import dev.melmelin.rpganimation.animation.ActivityState;
import dev.melmelin.rpganimation.client.compat.AnimationCompatibility;
import dev.melmelin.rpganimation.mixin.ChatInputAccessor;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.ClientAvatarEntity;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.state.level.PlayerRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.context.ContextKey;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.client.renderstate.AvatarRenderStateModifier;
import net.neoforged.neoforge.client.renderstate.RegisterRenderStateModifiersEvent;
import org.lwjgl.glfw.GLFW;

@EventBusSubscriber(modid = "rpg_animation", value = Dist.CLIENT)
public final class ActivityAnimations {
    /**
     * `player` is null when built by `frame` and is filled in by the render modifier; while a
     * state fades to NONE, `kind` holds the previous kind; `age` counts ticks since the last
     * change; `weight` mixes the origin weight with the target by the blend factor.
     */
    public record Frame(UUID player, int kind, int intensity, double age, ActivityState.Pose pose, double weight) {}

    /**
     * The render modifier in `register` writes these three keys for each avatar, and `model`,
     * `actionKey` and `draw` read them back.
     */
    private static final ContextKey<Frame> FRAME = new ContextKey<>(Identifier.fromNamespaceAndPath("rpg_animation", "activity_pose"));
    private static final ContextKey<Component> LABEL = new ContextKey<>(Identifier.fromNamespaceAndPath("rpg_animation", "activity_label"));
    private static final ContextKey<UUID> PANEL = new ContextKey<>(Identifier.fromNamespaceAndPath("rpg_animation", "activity_panel"));
    /**
     * `accept` fills this map; `tick` drops entries 20 ticks after they turn NONE; `reset` clears
     * it.
     */
    private static final Map<UUID, Status> STATES = new HashMap<>();
    private static SubscriptionRequest subscription;
    private static long nextSubscription;
    private static long lastSubscriptionSend;
    /**
     * Goes into every SubscriptionRequest and is raised by `reset`, so requests from separate
     * sessions differ.
     */
    private static int subscriptionGeneration;
    /**
     * Counts unpaused ticks inside a level; all the last* and next* fields are stamps on this
     * clock.
     */
    private static long ticks;
    private static long lastInput;
    private static long lastTyped;
    private static long lastClick;
    /**
     * Starting at -100 makes the first tick look long past any previous send: at tick 1, ticks -
     * lastSend is 101.
     */
    private static long lastSend = -100;
    /**
     * A kind of -1 never comes out of `tick`'s own computation, so the first computed state is
     * always sent.
     */
    private static int sentKind = -1;
    private static int sentIntensity = -1;
    /**
     * Snapshots from the previous tick; comparing against them detects movement, screen changes
     * and mouse motion. `level` and `screen` are compared by identity only.
     */
    private static Object level;
    private static Object screen;
    private static double x;
    private static double y;
    private static double z;
    private static double mouseX;
    private static double mouseY;
    private static float yaw;
    private static float pitch;

    /**
     * Received activity for one player. `previous`, `origin` and `originWeight` are captured at
     * each change so that `frame` can blend from what was on screen. `changed` is the tick of the
     * last kind or intensity change. `received` is the tick of the last payload, which lets the
     * animation phase be extrapolated between payloads.
     */
    private static final class Status {
        int kind;
        int intensity;
        int previous;
        long changed;
        long received;
        long phase;
        ActivityState.Pose origin = new ActivityState.Pose(0, 0, 0, 0);
        double originWeight;

        Status(int kind, int intensity, long phase) {
            this.kind = kind;
            this.intensity = intensity;
            this.phase = phase;
            // Stamps both times with the current tick, so a new entry starts its blend at age 0.
            this.changed = this.received = ticks;
        }
    }

    /**
     * Drops invalid kind and intensity pairs and negative phases.
     */
    public static void accept(ActivityPayload payload) {
        if (!ActivityState.valid(payload.kind(), payload.intensity()) || payload.phase() < 0) return;
        var state = STATES.get(payload.player());
        if (state == null) {
            // An unknown player who reports NONE gets no entry, since there would be nothing to
            // fade out.
            if (payload.kind() != ActivityState.NONE) {
                STATES.put(payload.player(), new Status(payload.kind(), payload.intensity(), payload.phase()));
            }
            return;
        }
        // A change in intensity alone also restarts the blend, because `changed` is reset and the
        // origin is re-captured.
        if (state.kind != payload.kind() || state.intensity != payload.intensity()) {
            // Blend from the pose currently shown so a kind change does not snap
            var current = frame(state, 0);
            state.origin = current.pose();
            state.originWeight = current.weight();
            state.previous = state.kind;
            state.kind = payload.kind();
            state.changed = ticks;
        }
        // Intensity, receive time and phase are updated on every payload, so the phase
        // extrapolation in `frame` restarts from the server's value each time.
        state.intensity = payload.intensity();
        state.received = ticks;
        state.phase = payload.phase();
    }

    private static void input() {
        lastInput = ticks;
    }

    @SubscribeEvent
    public static void key(InputEvent.Key event) {
        // Key presses and repeats count as input; releases do not.
        if (event.getAction() != GLFW.GLFW_RELEASE) input();
    }

    @SubscribeEvent
    public static void mouse(InputEvent.MouseButton.Post event) { input(); lastClick = ticks; }

    @SubscribeEvent
    public static void scroll(InputEvent.MouseScrollingEvent event) { input(); }

    @SubscribeEvent
    public static void screenKey(ScreenEvent.KeyPressed.Pre event) { input(); }

    @SubscribeEvent
    public static void character(ScreenEvent.CharacterTyped.Pre event) {
        input();
        // Only characters typed into a chat screen stamp `lastTyped`, which feeds the typing
        // intensity.
        if (event.getScreen() instanceof ChatScreen) lastTyped = ticks;
    }

    @SubscribeEvent
    public static void click(ScreenEvent.MouseButtonPressed.Post event) { input(); lastClick = ticks; }

    @SubscribeEvent
    public static void screenScroll(ScreenEvent.MouseScrolled.Post event) { input(); }

    @SubscribeEvent
    public static void drag(ScreenEvent.MouseDragged.Post event) { input(); }

    /**
     * The level identity check runs before the null and pause check, so leaving a level resets
     * state even on ticks where the player is null.
     */
    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        var minecraft = Minecraft.getInstance();
        var player = minecraft.player;
        if (minecraft.level != level) {
            reset();
            level = minecraft.level;
        }
        if (player == null || minecraft.level == null || minecraft.isPaused()) return;
        ticks++;
        // Each view or share flag is ANDed with its master toggle, so turning off VIEW_ACTIVITY or
        // SHARE_ACTIVITY disables the dependent flags too.
        var desired = new SubscriptionRequest(subscriptionGeneration,
                ClientConfig.VIEW_ACTIVITY.get(), ClientConfig.VIEW_ACTIVITY.get() && ClientConfig.ACTIVITY_TAB.get(),
                ClientConfig.VIEW_ACTIVITY.get() && ClientConfig.ACTIVITY_PANEL.get()
                        && ClientConfig.VIEW_INVENTORY_PREVIEW.get(),
                ClientConfig.SHARE_ACTIVITY.get() && ClientConfig.SHARE_BROWSING.get()
                        && ClientConfig.SHARE_INVENTORY_PREVIEW.get(),
                ClientConfig.ACTIVITY_DISTANCE.get());
        // Resend on change (rate limited) and periodically as a keep-alive
        if (ticks >= nextSubscription && (!desired.equals(subscription)
                || ticks - lastSubscriptionSend >= 100L)) {
            ClientPacketDistributor.sendToServer(desired);
            subscription = desired;
            nextSubscription = ticks + 20L;
            lastSubscriptionSend = ticks;
        }
        var nowScreen = minecraft.gui.screen();
        var mx = minecraft.mouseHandler.xpos();
        var my = minecraft.mouseHandler.ypos();
        // The comparison must run before the snapshot fields are overwritten below. Any movement,
        // rotation, mouse motion, screen change, item use, swing or active fishing line counts as
        // input, so idle needs all of them to stay still.
        if (nowScreen != screen || player.getX() != x || player.getY() != y || player.getZ() != z
                || player.getYRot() != yaw || player.getXRot() != pitch || mx != mouseX || my != mouseY
                || player.isUsingItem() || player.swinging || player.fishing != null) input();
        screen = nowScreen;
        x = player.getX();
        y = player.getY();
        z = player.getZ();
        yaw = player.getYRot();
        pitch = player.getXRot();
        mouseX = mx;
        mouseY = my;

        // 0 = none, 1 = typing, 2 = browsing, 3 = idle
        int kind = ActivityState.NONE;
        int intensity = 0;
        // A dead, spectating or sleeping player, or sharing turned off, always reports NONE.
        if (ClientConfig.SHARE_ACTIVITY.get() && player.isAlive() && !player.isSpectator() && !player.isSleeping()) {
            // Idle takes priority but is ruled out in chat and preview screens. The threshold is
            // IDLE_SECONDS * 20 ticks, so a setting of 30 means 600 ticks without input.
            if (ClientConfig.SHARE_IDLE.get() && !(nowScreen instanceof ChatScreen)
                    && PreviewScreens.bounds(minecraft.gui.screen()) == null
                    && ticks - lastInput >= ClientConfig.IDLE_SECONDS.get() * 20L) {
                kind = ActivityState.IDLE;
            } else if (nowScreen instanceof ChatScreen chat && ClientConfig.SHARE_TYPING.get()) {
                var input = ((ChatInputAccessor) chat).rpgAnimation$input();
                // Text whose first non-blank character is "/" counts as typing only when
                // SHARE_COMMANDS is on.
                if (input != null && (!input.getValue().stripLeading().startsWith("/")
                        || ClientConfig.SHARE_COMMANDS.get())) {
                    kind = ActivityState.TYPING;
                    intensity = ActivityState.typingIntensity(ticks - lastTyped);
                }
            } else if (PreviewScreens.bounds(minecraft.gui.screen()) != null && ClientConfig.SHARE_BROWSING.get()) {
                kind = ActivityState.BROWSING;
                // Intensity is 3 for the 8 ticks after a click, then 0.
                intensity = ticks - lastClick < 8 ? 3 : 0;
            }
        }
        // Sends wait at least MIN_INTERVAL ticks. They go out only when the state changed, or, for
        // any kind except NONE, when HEARTBEAT ticks have passed. So NONE is sent once and not
        // repeated.
        if (ticks - lastSend >= ActivityState.MIN_INTERVAL
                && (kind != sentKind || intensity != sentIntensity
                || kind != ActivityState.NONE && ticks - lastSend >= ActivityState.HEARTBEAT)) {
            ClientPacketDistributor.sendToServer(new ActivityRequest(kind, intensity));
            sentKind = kind;
            sentIntensity = intensity;
            lastSend = ticks;
        }
        // Fade-outs to NONE are pruned after 20 ticks, the same span `register` can still draw
        // them.
        STATES.values().removeIf(value -> value.kind == ActivityState.NONE && ticks - value.changed >= 20);
    }

    private static boolean gesture(int kind) {
        // REDUCED_MOTION turns off every gesture, whatever the per-kind settings say.
        if (ClientConfig.REDUCED_MOTION.get()) return false;
        return switch (kind) {
            case ActivityState.TYPING -> ClientConfig.TYPING_GESTURE.get();
            case ActivityState.BROWSING -> ClientConfig.BROWSING_GESTURE.get();
            case ActivityState.IDLE -> ClientConfig.IDLE_GESTURE.get();
            default -> false;
        };
    }

    /**
     * Age is whole ticks since the change plus the partial tick. When typing is the current or
     * previous kind, the blend input is halved, so typing transitions take twice as many ticks to
     * reach the same blend value.
     */
    private static Frame frame(Status state, double partial) {
        var age = ticks - state.changed + partial;
        boolean typing = state.kind == ActivityState.TYPING || state.previous == ActivityState.TYPING;
        double w = ActivityState.blend(typing ? age * 0.5 : age);
        // With a target of 0, the new pose drops out and the result fades from the captured origin
        // toward zero.
        double target = state.kind == ActivityState.NONE ? 0 : 1;
        // Animation time is the server phase plus the ticks elapsed since that payload arrived, so
        // clients stay in step between payloads.
        var posed = ActivityState.pose(state.kind, state.intensity,
                state.phase + ticks - state.received + partial);
        var origin = state.origin;
        // Each component is origin*(1-w) + posed*w*target. With w=0.25, origin 0.4 and posed 1.0
        // the result is 0.3+0.25=0.55.
        var pose = new ActivityState.Pose(
                origin.right() * (1 - w) + posed.right() * w * target,
                origin.left() * (1 - w) + posed.left() * w * target,
                origin.head() * (1 - w) + posed.head() * w * target,
                origin.roll() * (1 - w) + posed.roll() * w * target);
        // Weight with originWeight 0.5, w 0.25 and target 0 gives 0.375. Reporting `previous`
        // while fading to NONE keeps the old kind's gesture and key during the fade.
        return new Frame(null, state.kind == ActivityState.NONE ? state.previous : state.kind,
                state.intensity, age, pose, state.originWeight * (1 - w) + target * w);
    }

    private static Component label(int kind) {
        return switch (kind) {
            // The dot count cycles every 8 ticks: ticks 0 to 7 show one dot, 8 to 15 two, 16 to 23
            // three, and 24 starts again at one.
            case ActivityState.TYPING -> Component.literal("[ " + ".".repeat(1 + (int) (ticks / 8 % 3)) + " ]");
            case ActivityState.BROWSING -> Component.translatable("rpg_animation.activity.browsing");
            case ActivityState.IDLE -> Component.literal("Zzz");
            default -> null;
        };
    }

    /**
     * Returns null when the tab option is off or the player has no active state; any kind other
     * than typing or browsing reads as idle.
     */
    public static Component tab(UUID id) {
        if (!ClientConfig.VIEW_ACTIVITY.get() || !ClientConfig.ACTIVITY_TAB.get()) return null;
        var state = STATES.get(id);
        if (state == null || state.kind == ActivityState.NONE) return null;
        var key = state.kind == ActivityState.TYPING ? "typing"
                : state.kind == ActivityState.BROWSING ? "browsing" : "idle";
        return Component.literal(" [").append(Component.translatable("rpg_animation.activity." + key))
                .append("]").withStyle(ChatFormatting.GRAY);
    }

    public static void register(RegisterRenderStateModifiersEvent event) {
        // Runs for each avatar as its render state is extracted, and fills FRAME, PANEL and LABEL.
        event.registerAvatarEntityModifier(new AvatarRenderStateModifier() {
            @Override
            public <T extends Avatar & ClientAvatarEntity> void accept(T avatar, AvatarRenderState state) {
                Frame frame = null;
                var status = STATES.get(avatar.getUUID());
                if (status != null && status.kind == ActivityState.IDLE
                        && avatar instanceof Player player && player.fishing != null) status = null;
                // A frame is produced only inside the configured range, with squared distance
                // compared against the squared setting. Any death, sleep, item use, hurt, riding,
                // gliding, swimming or other running animation takes precedence.
                if (status != null && ClientConfig.VIEW_ACTIVITY.get()
                        && state.distanceToCameraSq <= Math.pow(ClientConfig.ACTIVITY_DISTANCE.get(), 2)
                        && !state.isInvisible && !state.hasPose(Pose.SLEEPING) && state.deathTime <= 0
                        && avatar instanceof LivingEntity living && !living.isUsingItem() && living.hurtTime == 0
                        && !living.isPassenger() && !living.isFallFlying() && !living.isSwimming()
                        && !BedAnimations.isRunning(avatar.getUUID())
                        && ObserverAnimations.time(avatar.getUUID(), 0) == null
                        && DropAnimations.time(avatar.getUUID(), 0) == null
                        && PickupAnimations.time(avatar.getUUID(), 0) == null) {
                    var sampled = frame(status, state.partialTick);
                    frame = new Frame(avatar.getUUID(), sampled.kind(), sampled.intensity(), sampled.age(),
                            sampled.pose(), sampled.weight());
                }
                state.setRenderData(FRAME, frame);
                // The panel owner is set only for browsing players, with the same range and
                // visibility limits.
                state.setRenderData(PANEL, status != null && status.kind == ActivityState.BROWSING
                                && ClientConfig.VIEW_ACTIVITY.get() && ClientConfig.ACTIVITY_PANEL.get()
                                && ClientConfig.VIEW_INVENTORY_PREVIEW.get() && !state.isInvisible
                                && state.deathTime <= 0
                                && state.distanceToCameraSq <= Math.pow(ClientConfig.ACTIVITY_DISTANCE.get(), 2)
                        ? avatar.getUUID() : null);
                // LABEL is cleared first so it carries a value only when the checks below pass.
                state.setRenderData(LABEL, null);
                var context = state.getRenderData(ContextAnimations.FRAME);
                boolean socialGesture = context != null && context.clip().social();
                // The idle label is hidden while a social context clip plays; typing and browsing
                // labels still show.
                if (status != null && ClientConfig.VIEW_ACTIVITY.get() && !state.isInvisible
                        && state.nameTag != null && (status.kind != ActivityState.IDLE || !socialGesture)
                        && state.distanceToCameraSq <= Math.pow(ClientConfig.ACTIVITY_DISTANCE.get(), 2)) {
                    boolean show = status.kind == ActivityState.TYPING ? ClientConfig.BUBBLES.get()
                            : status.kind == ActivityState.BROWSING
                            ? ClientConfig.BROWSING_INDICATOR.get()
                            : ClientConfig.IDLE_INDICATOR.get();
                    if (show) state.setRenderData(LABEL, label(status.kind));
                }
            }
        });
    }

    public static String actionKey(AvatarRenderState state) {
        var frame = state.getRenderData(FRAME);
        // Any kind other than typing or browsing maps to the idle key.
        return frame == null ? null : frame.kind() == ActivityState.TYPING ? "activity_typing"
                : frame.kind() == ActivityState.BROWSING ? "activity_browsing" : "activity_idle";
    }

    /**
     * Applies only to the local player, and needs a typing frame with weight above 0.001 and no
     * competing state or animation.
     */
    public static boolean typingHands() {
        var player = Minecraft.getInstance().player;
        if (player == null || !gesture(ActivityState.TYPING)) return false;
        var state = STATES.get(player.getUUID());
        if (state == null) return false;
        var frame = frame(state, 0);
        return frame.kind() == ActivityState.TYPING && frame.weight() > 0.001 && player.isAlive()
                && !player.isSpectator() && !player.isInvisible() && !player.isSleeping()
                && !player.isUsingItem() && !player.isPassenger() && !player.isFallFlying()
                && !player.isSwimming() && player.hurtTime == 0 && !IntroController.active()
                && !BedAnimations.isRunning(player.getUUID()) && !DropAnimations.localActive()
                && !PickupAnimations.localActive() && !ContextAnimations.localActive();
    }

    public static double typingHandoff(float partial) {
        if (!typingHands() || !AnimationCompatibility.localPresentationAllowed("activity_typing")) return 0;
        var player = Minecraft.getInstance().player;
        // The map lookup cannot be null here, because `typingHands` has just checked the same
        // entry.
        return ActivityState.handHandoff(frame(STATES.get(player.getUUID()), partial).weight());
    }

    public static boolean submitTypingHands(float partial, PoseStack stack, SubmitNodeCollector collector,
                                            PlayerRenderState player) {
        if (!typingHands()
                || !AnimationCompatibility.localPresentationAllowed("activity_typing")
                || player == null || player.avatarRenderState == null) return false;
        var minecraft = Minecraft.getInstance();
        var frame = frame(STATES.get(minecraft.player.getUUID()), partial);
        // Below weight 0.2 the hands are skipped and the caller's normal rendering is kept.
        if (frame.weight() < 0.2) return false;
        var avatar = player.avatarRenderState;
        var renderer = minecraft.getEntityRenderDispatcher().getRenderer(avatar);
        for (var right : new boolean[]{true, false}) {
            double angle = right ? frame.pose().right() : frame.pose().left();
            double side = right ? 1 : -1;
            stack.pushPose();
            try {
                // The lift comes from the blend weight, so the hands rise into view as the typing
                // pose blends in, starting 1.8 units lower at zero lift.
                double lift = ActivityState.typingLift(frame.weight());
                stack.translate(side * 0.22, -1 - 1.8 * (1 - lift), -0.6);
                // The pose angles are radians and are converted to degrees for Axis.
                stack.mulPose(Axis.XP.rotationDegrees((float) (angle * 180 / Math.PI)));
                stack.mulPose(Axis.ZP.rotationDegrees((float) (side * 8 * frame.weight())));
                stack.translate(side * 0.3125, -0.125, 0);
                if (right) renderer.renderRightHand(stack, collector, avatar.lightCoords,
                        avatar.skin.body().texturePath(), avatar.showRightSleeve);
                else renderer.renderLeftHand(stack, collector, avatar.lightCoords,
                        avatar.skin.body().texturePath(), avatar.showLeftSleeve);
            } finally {
                stack.popPose();
            }
        }
        return true;
    }

    public static void model(HumanoidModel<?> model, AvatarRenderState state) {
        var frame = state.getRenderData(FRAME);
        if (frame == null || !gesture(frame.kind())) return;
        var context = state.getRenderData(ContextAnimations.FRAME);
        // An inspection context clip takes a share of the pose: with context weight 0.5, only half
        // of the activity pose is applied.
        float remaining = context != null && context.clip().inspection()
                ? (float) (1 - context.pose().weight()) : 1;
        float w = (float) frame.weight() * remaining;
        var pose = frame.pose();
        // The frame pose already carries its blend weight, so it is added scaled only by
        // `remaining`. With weight 0.8 and remaining 0.5, w=0.4 and the arm becomes arm*0.6 +
        // pose*0.5.
        model.rightArm.xRot = model.rightArm.xRot * (1 - w) + (float) pose.right() * remaining;
        model.leftArm.xRot = model.leftArm.xRot * (1 - w) + (float) pose.left() * remaining;
        model.head.xRot = model.head.xRot * (1 - w) + (float) pose.head() * remaining;
        // Body roll is added on top of the existing rotation, not blended.
        model.body.zRot += (float) pose.roll() * remaining;
    }

    @SubscribeEvent
    public static void render(RenderPlayerEvent.Post<?> event) {
        draw(event.getRenderState(), event.getPoseStack(), event.getSubmitNodeCollector());
    }

    public static void draw(AvatarRenderState state, PoseStack stack, SubmitNodeCollector collector) {
        // Nothing is drawn for invisible players or when another mod owns the pose.
        if (state.isInvisible || AnimationCompatibility.externalPoseOwned(state)) return;
        var text = state.getRenderData(LABEL);
        if (text != null && state.nameTag != null) {
            var minecraft = Minecraft.getInstance();
            stack.pushPose();
            try {
                // The label sits 0.8 above the bounding box and faces the camera. A scale of 0.025
                // with Y flipped maps font pixels to world units, and the x offset centres the
                // text.
                stack.translate(0, state.boundingBoxHeight + 0.8, 0);
                stack.mulPose(minecraft.getEntityRenderDispatcher().cameraOrientation());
                stack.scale(0.025F, -0.025F, 0.025F);
                collector.submitText(stack, -minecraft.font.width(text) / 2F, 0, text.getVisualOrderText(), true,
                        Font.DisplayMode.NORMAL, state.lightCoords, -1, 0, 0);
            } finally {
                stack.popPose();
            }
        }
        var panel = state.getRenderData(PANEL);
        // The panel settings and range are checked again at draw time.
        if (panel == null || !ClientConfig.ACTIVITY_PANEL.get()
                || state.distanceToCameraSq > Math.pow(ClientConfig.ACTIVITY_DISTANCE.get(), 2)) return;
        stack.pushPose();
        try {
            // The panel is placed at chest height, turned to the body yaw, pushed 0.48 forward and
            // tilted 35 degrees.
            stack.translate(0, 1.05, 0);
            stack.mulPose(Axis.YP.rotationDegrees(-state.bodyRot));
            stack.translate(0, 0, 0.48);
            stack.mulPose(Axis.XP.rotationDegrees(35));
            InventoryScreenPreview.draw(panel, stack, collector, state.lightCoords);
        } finally {
            stack.popPose();
        }
    }

    private static void reset() {
        // The level itself is not cleared here; `tick` stores the new level right after calling
        // this.
        subscriptionGeneration++;
        subscription = null;
        lastSubscriptionSend = 0;
        nextSubscription = 0;
        STATES.clear();
        lastClick = lastTyped = lastInput = ticks = 0;
        lastSend = -100;
        sentKind = sentIntensity = -1;
        screen = null;
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        reset();
        // Clearing `level` makes the first tick in the next level see a change and reset again.
        level = null;
    }
}
