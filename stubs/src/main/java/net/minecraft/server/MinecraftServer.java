/** Stand-in for Minecraft's MinecraftServer: a tick counter, the player list and the levels. */
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    public int tickCount;
    public final PlayerList playerList = new PlayerList();
    public final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();

    public int getTickCount() {
        return tickCount;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }
}
