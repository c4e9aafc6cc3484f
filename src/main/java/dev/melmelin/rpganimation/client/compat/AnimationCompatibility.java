/*
 * Decides whether this mod may animate an action for the local player or for a rendered avatar,
 * and yields to other mods that own the pose. beginFrame and endFrame bracket each render frame
 * for four FrameCache instances, through which ragdoll ownership, combat state, the local action
 * key and the extra-owner check are looked up. For other avatars, the modifier from register
 * copies combat state and external-pose ownership into render data. bodyAllowed later reads those
 * values back, together with an action key derived from the same render data. Both paths end in
 * allowed, which combines per-action preferences with mod presence and combat state before
 * delegating to AnimationOwnership.
 */
package dev.melmelin.rpganimation.client.compat;

import com.mojang.logging.LogUtils;

import dev.melmelin.rpganimation.animation.AnimationChannels;
import dev.melmelin.rpganimation.animation.AnimationOwnership;
import dev.melmelin.rpganimation.animation.AnimationPreference;
import dev.melmelin.rpganimation.animation.FrameCache;
import dev.melmelin.rpganimation.client.ActivityAnimations;
import dev.melmelin.rpganimation.client.BasicAnimations;
import dev.melmelin.rpganimation.client.BedAnimations;
import dev.melmelin.rpganimation.client.ClientConfig;
import dev.melmelin.rpganimation.client.ContextAnimations;
import dev.melmelin.rpganimation.client.DropAnimations;
import dev.melmelin.rpganimation.client.IntroController;
import dev.melmelin.rpganimation.client.ObserverAnimations;
import dev.melmelin.rpganimation.client.PickupAnimations;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.ClientAvatarEntity;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.context.ContextKey;
import net.minecraft.world.entity.Avatar;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.renderstate.AvatarRenderStateModifier;
import net.neoforged.neoforge.client.renderstate.RegisterRenderStateModifiersEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

@EventBusSubscriber(modid = "rpg_animation", value = Dist.CLIENT)
public final class AnimationCompatibility {
    /**
     * Caches, per player object, whether a ragdoll or optional-pose mod owns that player;
     * externalPose fills it.
     */
    private static final FrameCache<Object, Boolean> RAGDOLL = new FrameCache<>();
    /**
     * Combat state per player: 0 means absent, off or idle; 1 means an attack or swing is active;
     * 2 means unknown because reflection failed or there is no attack layer.
     */
    private static final FrameCache<Object, Integer> COMBAT = new FrameCache<>();
    private static final FrameCache<Object, String> LOCAL_ACTION = new FrameCache<>();
    private static final FrameCache<Object, Boolean> EXTRA_OWNER = new FrameCache<>();
    /**
     * A single shared key, so the extra-owner check is one entry for every action and player.
     */
    private static final Object OWNER_KEY = new Object();

    @SubscribeEvent
    public static void beginFrame(RenderFrameEvent.Pre event) {
        RAGDOLL.begin();
        // RagdollCompatibility keeps its own per-frame scan, so it is cleared together with these
        // caches at both frame start and frame end.
        RagdollCompatibility.clearFrame();
        COMBAT.begin();
        LOCAL_ACTION.begin();
        EXTRA_OWNER.begin();
    }

    @SubscribeEvent
    public static void endFrame(RenderFrameEvent.Post event) {
        RAGDOLL.end();
        RagdollCompatibility.clearFrame();
        COMBAT.end();
        LOCAL_ACTION.end();
        EXTRA_OWNER.end();
    }

    /**
     * Render data keys that carry the results from register's modifier to bodyAllowed and
     * externalPoseOwned.
     */
    private static final ContextKey<Boolean> RAGDOLL_STATE = new ContextKey<>(
            Identifier.fromNamespaceAndPath("rpg_animation", "ragdoll_owner")
    );
    private static final ContextKey<Integer> COMBAT_STATE = new ContextKey<>(
            Identifier.fromNamespaceAndPath("rpg_animation", "combat_owner_state")
    );
    /**
     * The animation layer id that readCombatState queries on each avatar.
     */
    private static final Identifier ATTACK_LAYER = Identifier.fromNamespaceAndPath("bettercombat", "attack");

    /**
     * initialize sets these once. unavailable stays true for the session after any reflective
     * failure, and warned limits logging to a single message.
     */
    private static boolean initialized;
    private static boolean combat;
    private static boolean punchy;
    private static boolean unavailable;
    private static boolean warned;
    private static Method layer;
    private static Method activeLayer;
    private static Method swing;

    private AnimationCompatibility() {}

    /**
     * Mod presence is read from ModList, and the three method handles are looked up only when
     * bettercombat is loaded. A failed lookup marks the adapter unavailable instead of throwing.
     */
    private static void initialize() {
        if (initialized) return;
        initialized = true;
        combat = ModList.get().isLoaded("bettercombat");
        punchy = ModList.get().isLoaded("punchy");
        if (!combat) return;
        try {
            layer = Class.forName("com.zigythebird.playeranim.api.PlayerAnimationAccess")
                    .getMethod("getPlayerAnimationLayer", Avatar.class, Identifier.class);
            activeLayer = Class.forName("net.bettercombat.client.animation.AttackAnimationStack").getMethod("isActive");
            swing = Class.forName("net.bettercombat.api.MinecraftClient_BetterCombat")
                    .getMethod("isWeaponSwingInProgress");
        } catch (ReflectiveOperationException | LinkageError e) {
            fail(e);
        }
    }

    /**
     * Every failure disables inspection, but only the first one is logged.
     */
    private static void fail(Throwable e) {
        unavailable = true;
        if (warned) return;
        warned = true;
        LogUtils.getLogger().warn(
                "RPG Animation cannot inspect Better Combat's attack API. Automatic priority will yield combat "
                        + "actions only; unrelated RPG actions remain enabled. Check the installed version or use "
                        + "per-action overrides.",
                e
        );
    }

    private static int combatState(Object player) {
        return COMBAT.get(player, AnimationCompatibility::readCombatState);
    }

    /**
     * Returns 0 when the mod is absent, the handoff is off or there is no player, and 2 once the
     * API is unusable. AnimationOwnership receives state 2 as a separate unknown flag.
     */
    private static int readCombatState(Object player) {
        initialize();
        if (!combat || !ClientConfig.BETTER_COMBAT_HANDOFF.get() || player == null) return 0;
        if (unavailable) return 2;
        try {
            // The static call takes a null receiver. A missing attack layer counts as unknown (2),
            // not as idle.
            Object animation = layer.invoke(null, player, ATTACK_LAYER);
            if (animation == null) return 2;
            boolean active = Boolean.TRUE.equals(activeLayer.invoke(animation));
            // For the local player only, a weapon swing in progress also counts. For example, an
            // inactive layer plus a true swing gives 1.
            if (player == Minecraft.getInstance().player) {
                active |= Boolean.TRUE.equals(swing.invoke(Minecraft.getInstance()));
            }
            return active ? 1 : 0;
        } catch (ReflectiveOperationException | LinkageError | IllegalArgumentException e) {
            fail(e);
            return 2;
        }
    }

    /**
     * key is an action name, firstPerson separates local presentation from body rendering, and
     * state is the 0, 1 or 2 combat value.
     */
    private static boolean allowed(String key, boolean firstPerson, int state) {
        initialize();
        // If any mod id listed in ADDITIONAL_ANIMATION_OWNERS is loaded, every action is refused.
        // The result is cached under OWNER_KEY.
        if (EXTRA_OWNER.get(OWNER_KEY, ignored -> ClientConfig.ADDITIONAL_ANIMATION_OWNERS.get().stream()
                .anyMatch(ModList.get()::isLoaded))) return false;
        // Actions without a config entry default to AUTO.
        var setting = ClientConfig.ACTION_OWNERS.get(key);
        AnimationPreference preference = setting == null ? AnimationPreference.AUTO : setting.get();
        // An inspection sub-action left on AUTO inherits the setting of inspect. inspect itself
        // keeps its own setting.
        if (preference == AnimationPreference.AUTO && AnimationChannels.inspectionAction(key)
                && !key.equals("inspect")) {
            var parent = ClientConfig.ACTION_OWNERS.get("inspect");
            if (parent != null) preference = parent.get();
        }
        // Under automatic priority, detail actions yield while a Better Combat attack is active.
        if (preference == AnimationPreference.AUTO && state == 1 && combat
                && ClientConfig.BETTER_COMBAT_HANDOFF.get() && AnimationChannels.detailAction(key)) return false;
        // Passes on, in order: the preference, the view, whether the punchy handoff applies,
        // whether the key belongs to a punchy or inspection channel, the combat handoff, attack
        // active, attack unknown, and whether the key is a combat action.
        return AnimationOwnership.allowed(
                preference,
                firstPerson,
                punchy && ClientConfig.PUNCHY_HANDOFF.get(),
                AnimationChannels.PUNCHY.contains(key) || AnimationChannels.inspectionAction(key),
                combat && ClientConfig.BETTER_COMBAT_HANDOFF.get(),
                state == 1,
                state == 2,
                AnimationChannels.combatAction(key)
        );
    }

    /**
     * Serves as the RAGDOLL cache loader. It is true when either the ragdoll adapter or the
     * optional-pose adapter claims the player.
     */
    private static boolean externalPose(Object player) {
        return RagdollCompatibility.owns(player) || OptionalPoseCompatibility.owns(player);
    }

    /**
     * Missing render data reads as not owned.
     */
    public static boolean externalPoseOwned(AvatarRenderState state) {
        return Boolean.TRUE.equals(state.getRenderData(RAGDOLL_STATE));
    }

    /**
     * Refused outright when an external mod owns the local player's pose. Otherwise the action is
     * judged in first-person mode with that player's combat state.
     */
    public static boolean localPresentationAllowed(String action) {
        return !RAGDOLL.get(Minecraft.getInstance().player, AnimationCompatibility::externalPose)
                && allowed(action, true, combatState(Minecraft.getInstance().player));
    }

    public static boolean localPresentationAllowed() {
        return localPresentationAllowed(LOCAL_ACTION.get(Minecraft.getInstance().player, ignored -> localAction()));
    }

    /**
     * Priority: intro, bed, drop, then a basic action other than walking or running, then context,
     * pickup, walking or running, typing, fishing, idle. For example, running with no context
     * action while a pickup plays returns pickup.
     */
    private static String localAction() {
        if (IntroController.active()) return "wake_up";
        String bed = BedAnimations.localActionKey();
        if (bed != null) return bed;
        if (DropAnimations.localActive()) return "drop";
        String basic = BasicAnimations.localActionKey();
        String context = ContextAnimations.localActionKey();
        if (basic != null && !basic.equals("walking") && !basic.equals("running")) return basic;
        if (context != null) return context;
        if (PickupAnimations.localActive()) return "pickup";
        if (basic != null) return basic;
        if (ActivityAnimations.typingHands()) return "activity_typing";
        if (ContextAnimations.fishingHands()) return "fishing_hold";
        return "idle";
    }

    public static boolean bodyAllowed(AvatarRenderState state) {
        return bodyAllowed(state, action(state));
    }

    public static boolean bodyAllowed(AvatarRenderState state, String action) {
        // External pose owners block body animation whatever the action.
        if (Boolean.TRUE.equals(state.getRenderData(RAGDOLL_STATE))) return false;
        // Avatars the modifier never touched carry no combat data, so they count as state 0.
        Integer combat = state.getRenderData(COMBAT_STATE);
        return allowed(action, false, combat == null ? 0 : combat);
    }

    /**
     * Mirrors localAction's priority using render data. A basic frame beats a context frame only
     * when it has a pose or when no context frame exists; walking and running yield to a pickup.
     */
    private static String action(AvatarRenderState state) {
        String bed = state.getRenderData(BedAnimations.ACTION);
        if (bed != null) return bed;
        // Presence of ObserverAnimations.TIME maps to wake_up, the key localAction uses for the
        // intro.
        if (state.getRenderData(ObserverAnimations.TIME) != null) return "wake_up";
        if (state.getRenderData(DropAnimations.TIME) != null) return "drop";
        BasicAnimations.Frame basic = state.getRenderData(BasicAnimations.FRAME);
        ContextAnimations.Frame context = state.getRenderData(ContextAnimations.FRAME);
        String basicKey = BasicAnimations.actionKey(basic);
        boolean moving = "walking".equals(basicKey) || "running".equals(basicKey);
        // Example: walking with no pose, no context and a pickup time set makes this test false,
        // so pickup wins below. A basic frame with a pose returns even when a context frame
        // exists.
        if (basic != null && (basic.pose() != null
                || context == null && !(moving && state.getRenderData(PickupAnimations.TIME) != null))) return basicKey;
        // Lower-casing uses Locale.ROOT so the key does not change with the system locale.
        if (context != null) return context.clip().name().toLowerCase(Locale.ROOT);
        if (state.getRenderData(PickupAnimations.TIME) != null) return "pickup";
        String activity = ActivityAnimations.actionKey(state);
        // A null activity key falls back to idle.
        return activity == null ? "idle" : activity;
    }

    public static void register(RegisterRenderStateModifiersEvent event) {
        // For each avatar passed to it, the modifier stores combat state and external-pose
        // ownership in render data. bodyAllowed and externalPoseOwned read them later without
        // touching the entity.
        event.registerAvatarEntityModifier(new AvatarRenderStateModifier() {
            @Override
            public <T extends Avatar & ClientAvatarEntity> void accept(T avatar, AvatarRenderState state) {
                state.setRenderData(COMBAT_STATE, combatState(avatar));
                state.setRenderData(RAGDOLL_STATE, RAGDOLL.get(avatar, AnimationCompatibility::externalPose));
            }
        });
    }
}
