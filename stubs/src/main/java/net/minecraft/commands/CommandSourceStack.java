/** Stand-in for Minecraft's CommandSourceStack: who runs a command; failures are kept for the caller to read. */
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final ServerPlayer player;
    public final List<Component> failures = new ArrayList<>();

    public CommandSourceStack(ServerPlayer player) {
        this.player = player;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    /**
     * The message is only stored, where Minecraft's sends it to the source's output.
     */
    public void sendFailure(Component message) {
        failures.add(message);
    }
}
