/*
 * Network payload naming a player with an elapsed count and an active flag, written as UUID,
 * VarInt and boolean and read back in that same order.
 */
package dev.melmelin.rpganimation;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ObserverPayload(UUID player, int elapsed, boolean active) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ObserverPayload> TYPE = new CustomPacketPayload.Type<>(
            Identifier.fromNamespaceAndPath("rpg_animation", "observer"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ObserverPayload> CODEC = StreamCodec.of(
            (buffer, payload) -> {
                buffer.writeUUID(payload.player());
                // VarInt keeps small counts to one byte, but a negative value takes five.
                buffer.writeVarInt(payload.elapsed());
                buffer.writeBoolean(payload.active());
            },
            buffer -> new ObserverPayload(buffer.readUUID(), buffer.readVarInt(), buffer.readBoolean()));

    @Override
    public CustomPacketPayload.Type<ObserverPayload> type() {
        return TYPE;
    }
}
