/*
 * Network message telling clients that a player's drop animation started or ended. The elapsed
 * value says how many ticks in it already is, so late viewers can sync. It is encoded as UUID,
 * varint and boolean, and decoded in the same order.
 */
package dev.melmelin.rpganimation;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record DropPayload(UUID player, int elapsed, boolean active) implements CustomPacketPayload {
    public static final Type<DropPayload> TYPE =
        new Type<>(Identifier.fromNamespaceAndPath("rpg_animation", "drop_animation"));
    public static final StreamCodec<RegistryFriendlyByteBuf, DropPayload> CODEC = StreamCodec.of(
        (buffer, payload) -> {
            buffer.writeUUID(payload.player());
            buffer.writeVarInt(payload.elapsed());
            buffer.writeBoolean(payload.active());
        },
        buffer -> new DropPayload(buffer.readUUID(), buffer.readVarInt(), buffer.readBoolean()));

    @Override public Type<DropPayload> type() { return TYPE; }
}
