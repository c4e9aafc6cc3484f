/** Stand-in for Minecraft's ClientPacketListener: the client's connection; a command it sends runs on the server. */
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class ClientPacketListener {
    public final List<String> sentCommands = new ArrayList<>();

    /** Sends a command, given without its leading slash, to be run by the server as the local player. */
    public void sendCommand(String command) {
        sentCommands.add(command);
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        server.performCommand(new CommandSourceStack(server.getPlayerList().getPlayer(Minecraft.getInstance().player.getUUID())), command);
    }
}
