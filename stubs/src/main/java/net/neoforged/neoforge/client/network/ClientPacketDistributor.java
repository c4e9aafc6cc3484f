/** Stand-in for NeoForge's ClientPacketDistributor: sends a payload from the local player to the in-process server's handler. */
package net.neoforged.neoforge.client.network;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class ClientPacketDistributor {
    /** Every payload the client sent, oldest first, for the host and tests to read. */
    public static final List<CustomPacketPayload> SENT = new ArrayList<>();

    private ClientPacketDistributor() {}

    public static void sendToServer(CustomPacketPayload payload) {
        UUID id = Minecraft.getInstance().player.getUUID();
        SENT.add(PacketDistributor.deliverToServer(ServerLifecycleHooks.getCurrentServer().getPlayerList().getPlayer(id), payload));
    }
}
