/*
 * Empty network message whose type alone is the signal. The codec writes no bytes and decodes to
 * the shared INSTANCE, so every received copy is that one object.
 */
package dev.melmelin.rpganimation;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record FinishPayload() implements CustomPacketPayload {

    public static final FinishPayload INSTANCE = new FinishPayload();

    public static final Type<FinishPayload> TYPE =
        new Type<>(Identifier.fromNamespaceAndPath("rpg_animation", "finish"));

    public static final StreamCodec<RegistryFriendlyByteBuf, FinishPayload> CODEC =
        StreamCodec.unit(INSTANCE);

    @Override
    public Type<FinishPayload> type() {
        return TYPE;
    }
}
