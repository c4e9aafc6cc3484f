/*
 * Payload starting or stopping a player's pickup animation. elapsed carries the age in ticks for a
 * viewer that joins mid-animation, and is 0 on a fresh start or a stop. It is encoded as UUID,
 * VarInt, then boolean, and the reader must keep that order.
 */
package dev.melmelin.rpganimation;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record PickupPayload(UUID player, int elapsed, boolean active)
        implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<PickupPayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath(
                    "rpg_animation", "pickup_animation"));
    public static final StreamCodec<RegistryFriendlyByteBuf, PickupPayload> CODEC = StreamCodec.of(
            (buffer, payload) -> {
                buffer.writeUUID(payload.player());
                buffer.writeVarInt(payload.elapsed());
                buffer.writeBoolean(payload.active());
            },
            buffer -> new PickupPayload(buffer.readUUID(), buffer.readVarInt(), buffer.readBoolean()));

    @Override public Type<PickupPayload> type() { return TYPE; }
}
