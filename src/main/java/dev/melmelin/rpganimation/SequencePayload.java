/*
 * Client-bound packet carrying one boolean, identified as sequence under the mod's namespace and
 * encoded by a codec that writes only that flag.
 */
package dev.melmelin.rpganimation;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record SequencePayload(boolean start) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SequencePayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath(RpgAnimation.ID, "sequence"));
    /**
     * Reads and writes only the start flag, as a single byte.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SequencePayload> CODEC =
            StreamCodec.composite(ByteBufCodecs.BOOL, SequencePayload::start, SequencePayload::new);
    @Override public CustomPacketPayload.Type<SequencePayload> type() { return TYPE; }
}
