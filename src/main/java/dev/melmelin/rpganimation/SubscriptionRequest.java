/*
 * Carries a client's animation subscription settings to the server as a custom payload: a
 * generation counter, four feature flags and a distance. The codec writes and reads the six fields
 * in declaration order, as varints for the two ints and booleans for the flags, so writer and
 * reader must keep that order in step.
 */
package dev.melmelin.rpganimation;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Client request for which animation updates the server should send it. */
public record SubscriptionRequest(int generation, boolean activity, boolean tab, boolean previews, boolean sharingPreview,
                                  int distance) implements CustomPacketPayload {

    /**
     * Payload identity that the networking layer matches on, so client and server must register
     * the same namespace and path.
     */
    public static final Type<SubscriptionRequest> TYPE = new Type<>(Identifier.fromNamespaceAndPath("rpg_animation", "subscriptions"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SubscriptionRequest> CODEC =
            StreamCodec.of(
                    (b, p) -> {
                        b.writeVarInt(p.generation); b.writeBoolean(p.activity); b.writeBoolean(p.tab);
                        b.writeBoolean(p.previews); b.writeBoolean(p.sharingPreview); b.writeVarInt(p.distance);
                    },
                    b -> new SubscriptionRequest(b.readVarInt(), b.readBoolean(), b.readBoolean(), b.readBoolean(), b.readBoolean(), b.readVarInt()));

    @Override public Type<SubscriptionRequest> type() { return TYPE; }
}
