/*
 * After a teleport, clears a player's running animation state in each server-side animation system
 * in turn, unless the teleport-reset config switch is off.
 */
package dev.melmelin.rpganimation;

import net.minecraft.server.level.ServerPlayer;

public final class TeleportAnimations {
    private TeleportAnimations() {}

    public static void reset(ServerPlayer player) {
        // The config check comes first, so nothing at all is touched when resetting is disabled.
        if (!ServerConfig.TELEPORT_RESET.get()) return;
        IntroServer.finish(player);
        BedAnimationServer.resetAfterTeleport(player);
        ContextAnimationServer.resetAfterTeleport(player);
        BasicActionServer.resetAfterTeleport(player);
        RpgDetailsServer.resetAfterTeleport(player);
        DropAnimationServer.resetAfterTeleport(player);
        PickupAnimationServer.resetAfterTeleport(player);
    }
}
