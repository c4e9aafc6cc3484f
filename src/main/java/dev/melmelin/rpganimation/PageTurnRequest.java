/*
 * Payload with no fields whose type id alone is the message. The unit codec writes no bytes and
 * decodes to one shared instance.
 */
package dev.melmelin.rpganimation;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record PageTurnRequest() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<PageTurnRequest> TYPE = new CustomPacketPayload.Type<>(
            Identifier.fromNamespaceAndPath("rpg_animation", "page_turn"));
    public static final StreamCodec<RegistryFriendlyByteBuf, PageTurnRequest> CODEC = StreamCodec.unit(new PageTurnRequest());

    @Override
    public CustomPacketPayload.Type<PageTurnRequest> type() {
        return TYPE;
    }
}
