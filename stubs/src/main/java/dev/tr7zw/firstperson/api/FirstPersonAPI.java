/** Stand-in for the First-person Model mod's API: keeps the registered player handlers for the host to ask. */
package dev.tr7zw.firstperson.api;

import java.util.ArrayList;
import java.util.List;

public final class FirstPersonAPI {
    private static final List<ActivationHandler> PLAYER_HANDLERS = new ArrayList<>();

    private FirstPersonAPI() {}

    public static void registerPlayerHandler(ActivationHandler handler) {
        PLAYER_HANDLERS.add(handler);
    }

    public static List<ActivationHandler> getPlayerHandlers() {
        return PLAYER_HANDLERS;
    }
}
