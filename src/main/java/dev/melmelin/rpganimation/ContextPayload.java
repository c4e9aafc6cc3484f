/*
 * Carries one player's context-animation state over the network. It holds the player, a kind and
 * variant number, elapsed ticks, whether the animation is running, and an x/y/z position. The
 * codec writes and reads the fields in one fixed order, so both sides must agree on it.
 */
package dev.melmelin.rpganimation;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ContextPayload(UUID player, int kind, int elapsed, int variant, boolean active,
                             double x, double y, double z) implements CustomPacketPayload {
    public static final Type<ContextPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("rpg_animation", "context_animation"));
    /**
     * Wire order is the UUID, then kind, elapsed and variant as varints, then the boolean, then x,
     * y and z as doubles; the reader rebuilds the record in exactly this order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ContextPayload> CODEC =
        StreamCodec.of(
            (b, p) -> { b.writeUUID(p.player); b.writeVarInt(p.kind); b.writeVarInt(p.elapsed);
                b.writeVarInt(p.variant);
                b.writeBoolean(p.active); b.writeDouble(p.x); b.writeDouble(p.y); b.writeDouble(p.z); },
            b -> new ContextPayload(b.readUUID(), b.readVarInt(), b.readVarInt(), b.readVarInt(),
                b.readBoolean(), b.readDouble(), b.readDouble(), b.readDouble()));

    /**
     * Shorter form for messages with no location: the position is filled with zeros.
     */
    public ContextPayload(UUID player, int kind, int elapsed, int variant, boolean active) {
        this(player, kind, elapsed, variant, active, 0.0, 0.0, 0.0);
    }

    @Override public Type<ContextPayload> type() { return TYPE; }
}
