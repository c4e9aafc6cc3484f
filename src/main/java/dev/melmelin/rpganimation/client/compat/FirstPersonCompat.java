package dev.melmelin.rpganimation.client.compat;

import com.mojang.logging.LogUtils;

import dev.melmelin.rpganimation.client.ActivityAnimations;
import dev.melmelin.rpganimation.client.BasicAnimations;
import dev.melmelin.rpganimation.client.BedAnimations;
import dev.melmelin.rpganimation.client.ClientConfig;
import dev.melmelin.rpganimation.client.ContextAnimations;
import dev.melmelin.rpganimation.client.DropAnimations;
import dev.melmelin.rpganimation.client.IntroController;
import dev.melmelin.rpganimation.client.PickupAnimations;
import dev.tr7zw.firstperson.api.ActivationHandler;
import dev.tr7zw.firstperson.api.FirstPersonAPI;

import java.lang.reflect.Method;

public final class FirstPersonCompat {
    private static boolean registered;
    /**
     * Re-entrancy guard: a nested call made during a query returns false instead of recursing.
     */
    private static boolean querying;
    private static boolean handsResolved;
    private static Object logic;
    private static Method dynamicHands;

    private FirstPersonCompat() {}

    public static void register() {
        if (registered) return;
        // registered is set only after registration succeeds, so a throw here allows a later
        // retry.
        FirstPersonAPI.registerPlayerHandler((ActivationHandler) () -> presentation(true));
        registered = true;
    }

    /**
     * Because && binds tighter than ||, includeBody gates only the intro and bed-upright cases.
     * Every other action counts either way.
     */
    public static boolean presentation(boolean includeBody) {
        if (querying) return false;
        querying = true;
        try {
            return ClientConfig.FIRST_PERSON_COMPATIBILITY.get()
                    && AnimationCompatibility.localPresentationAllowed()
                    && (includeBody && (IntroController.active() || BedAnimations.localUpright(0.0F) > 0.0)
                    || BasicAnimations.localActive()
                    || DropAnimations.localActive()
                    || PickupAnimations.localActive()
                    || ActivityAnimations.typingHands()
                    || ContextAnimations.localActive()
                    || ContextAnimations.fishingHands());
        } finally {
            querying = false;
        }
    }

    /**
     * Whether First-person Model's dynamic hands are on, which lowers the vanilla hands out of view
     * while they rest. Read by reflection, so a changed First-person Model only disables this
     * check for the session. The query runs under the re-entrancy guard, so the drop-hands mixin
     * reports the mod's own value instead of the one forced during presentation.
     */
    public static boolean hidesRestingHands() {
        if (!handsResolved) {
            handsResolved = true;
            try {
                Object core = Class.forName("dev.tr7zw.firstperson.FirstPersonModelCore").getField("instance").get(null);
                logic = core.getClass().getMethod("getLogicHandler").invoke(core);
                dynamicHands = logic.getClass().getMethod("dynamicHandsEnabled");
            } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
                warn(e);
            }
        }
        if (dynamicHands == null || querying) return false;
        querying = true;
        try {
            return Boolean.TRUE.equals(dynamicHands.invoke(logic));
        } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
            dynamicHands = null;
            warn(e);
            return false;
        } finally {
            querying = false;
        }
    }

    /** Called once per failure, because each failure leaves the handle null. */
    private static void warn(Throwable error) {
        LogUtils.getLogger().warn("RPG Animation cannot read First-person Model's hand setting; resting hands are "
                + "treated as shown for this session. Check the installed version.", error);
    }
}
