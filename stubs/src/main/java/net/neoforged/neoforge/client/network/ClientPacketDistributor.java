/** Stand-in for NeoForge's ClientPacketDistributor: sends a payload from the local player to the in-process server's handler. */
package net.neoforged.neoforge.client.network;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class ClientPacketDistributor {
    private ClientPacketDistributor() {}

    @SuppressWarnings("unchecked")
    public static void sendToServer(CustomPacketPayload payload) {
        CustomPacketPayload read = PacketDistributor.transfer(payload, true);
        UUID id = Minecraft.getInstance().player.getUUID();
        ServerPlayer sender = ServerLifecycleHooks.getCurrentServer().getPlayerList().getPlayer(id);
        var handler = (IPayloadHandler<CustomPacketPayload>) PacketDistributor.registrar(PacketDistributor.serverPayloads, read.type())
                .payloads.get(read.type()).serverHandler();
        handler.handle(read, () -> sender);
    }
}
