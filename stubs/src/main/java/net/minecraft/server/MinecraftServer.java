/** Stand-in for Minecraft's MinecraftServer: a tick counter, the player list, the levels and the commands. */
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    public int tickCount;
    public final PlayerList playerList = new PlayerList();
    public final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();

    public final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();

    /** Runs a command given without its slash; a syntax error becomes a failure message on the source. */
    public CommandSourceStack performCommand(CommandSourceStack source, String command) {
        try {
            commands.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        }
        return source;
    }

    public int getTickCount() {
        return tickCount;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }
}
