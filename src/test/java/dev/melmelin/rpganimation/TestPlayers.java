package dev.melmelin.rpganimation;

import java.util.List;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.GameHost;

/** What several test classes share: a server player as the local client sees it, and two players past their intros. */
public final class TestPlayers {
    private TestPlayers() {}

    /** The local client's copy of the server player. */
    public static AbstractClientPlayer avatar(ServerPlayer player) {
        return GameHost.get().minecraft.level.players().stream().filter(p -> p.getUUID().equals(player.getUUID()))
                .findFirst().orElseThrow();
    }

    /** The local client's player and a remote one two blocks apart, both past their first-login intros. */
    public static List<ServerPlayer> localAndRemote() {
        GameHost host = GameHost.get();
        ServerPlayer local = host.join("Local"), remote = host.join("Remote");
        // Both first logins start the intro at tick 40; stepping aside ends it.
        host.tick(40);
        local.setPos(2, 64, 0.5);
        remote.setPos(4, 64, 0.5);
        host.tick();
        return List.of(local, remote);
    }
}
