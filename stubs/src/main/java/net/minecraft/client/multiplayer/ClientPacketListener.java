/** Stand-in for Minecraft's ClientPacketListener: the client's connection, recording the commands it sends. */
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

public class ClientPacketListener {
    public final List<String> sentCommands = new ArrayList<>();

    /** Sends a command, given without its leading slash. */
    public void sendCommand(String command) {
        sentCommands.add(command);
    }
}
