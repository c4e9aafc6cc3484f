/** Stand-in for Minecraft's PlayerList: the players logged in to the server. */
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    public final List<ServerPlayer> players = new ArrayList<>();

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer player : players) {
            if (player.getUUID().equals(uuid)) {
                return player;
            }
        }
        return null;
    }
}
