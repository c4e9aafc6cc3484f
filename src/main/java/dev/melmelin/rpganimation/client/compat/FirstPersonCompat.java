package dev.melmelin.rpganimation.client.compat;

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

public final class FirstPersonCompat {
    private static boolean registered;
    /**
     * Re-entrancy guard: a nested call made during a query returns false instead of recursing.
     */
    private static boolean querying;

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
}
