/**
 * Stand-in for NeoForge's PacketDistributor, routing payloads in one process: each payload goes through the sender's
 * registered StreamCodec into a buffer and is read back with the receiver's. The local client's player gets it in its
 * client handler; every delivered payload is also kept per recipient for the host and tests to read.
 */
package net.neoforged.neoforge.network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    /** What each side registered, set by the host after posting the registration events. */
    public static RegisterPayloadHandlersEvent serverPayloads, clientPayloads;
    public static RegisterClientPayloadHandlersEvent clientHandlers;
    private static final Map<UUID, List<CustomPacketPayload>> RECEIVED = new HashMap<>();
    /** Every payload that crossed, in order, with its direction. */
    public static final List<String> TRAFFIC = new ArrayList<>();

    private PacketDistributor() {}

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        CustomPacketPayload read = transfer(payload, false);
        RECEIVED.computeIfAbsent(player.getUUID(), k -> new ArrayList<>()).add(read);
        LocalPlayer local = Minecraft.getInstance().player;
        if (local == null || !local.getUUID().equals(player.getUUID())) return;
        @SuppressWarnings("unchecked")
        var handler = (IPayloadHandler<CustomPacketPayload>) clientHandlers.handlers.get(read.type());
        if (handler == null) throw new IllegalStateException("No client handler for " + read.type());
        handler.handle(read, () -> local);
    }

    /** The entity itself when it is a player, then the other players of its level. */
    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload) {
        if (entity instanceof ServerPlayer self) sendToPlayer(self, payload);
        if (entity.level() instanceof ServerLevel level) {
            for (ServerPlayer player : level.players()) {
                if (player != entity) sendToPlayer(player, payload);
            }
        }
    }

    /** A payload from this player's client: through the codecs to the server's handler; returns what arrived. */
    @SuppressWarnings("unchecked")
    public static CustomPacketPayload deliverToServer(ServerPlayer sender, CustomPacketPayload payload) {
        CustomPacketPayload read = transfer(payload, true);
        ((IPayloadHandler<CustomPacketPayload>) registrar(serverPayloads, read.type()).payloads.get(read.type()).serverHandler())
                .handle(read, () -> sender);
        return read;
    }

    /** Client-bound payloads delivered to this player, oldest first. */
    public static List<CustomPacketPayload> received(UUID player) {
        return RECEIVED.computeIfAbsent(player, k -> new ArrayList<>());
    }

    /** Encodes with the sending side's codec and decodes with the receiving side's, as a connection would. */
    @SuppressWarnings("unchecked")
    public static CustomPacketPayload transfer(CustomPacketPayload payload, boolean toServer) {
        CustomPacketPayload.Type<?> type = payload.type();
        PayloadRegistrar from = registrar(toServer ? clientPayloads : serverPayloads, type);
        PayloadRegistrar to = registrar(toServer ? serverPayloads : clientPayloads, type);
        if ((to.payloads.get(type).serverHandler() != null) != toServer)
            throw new IllegalStateException(type + " is not registered to go to the " + (toServer ? "server" : "client"));
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        ((StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) from.payloads.get(type).codec()).encode(buf, payload);
        CustomPacketPayload read = ((StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) to.payloads.get(type).codec()).decode(buf);
        if (buf.readableBytes() > 0) throw new IllegalStateException(type + " left " + buf.readableBytes() + " bytes unread");
        TRAFFIC.add((toServer ? "client -> server  " : "server -> client  ") + read);
        return read;
    }

    public static PayloadRegistrar registrar(RegisterPayloadHandlersEvent side, CustomPacketPayload.Type<?> type) {
        if (side != null) {
            for (PayloadRegistrar registrar : side.registrars) {
                if (registrar.payloads.containsKey(type)) return registrar;
            }
        }
        throw new IllegalStateException("Payload type not registered: " + type);
    }
}
