/*
 * Payload with no fields, identified only by its pockets type id. The unit codec writes no bytes
 * and decodes to one shared instance.
 */
package dev.melmelin.rpganimation;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record PocketRequest() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<PocketRequest> TYPE = new CustomPacketPayload.Type<>(
            Identifier.fromNamespaceAndPath("rpg_animation", "pockets"));
    public static final StreamCodec<RegistryFriendlyByteBuf, PocketRequest> CODEC =
            StreamCodec.unit(new PocketRequest());

    @Override
    public CustomPacketPayload.Type<PocketRequest> type() {
        return TYPE;
    }
}
