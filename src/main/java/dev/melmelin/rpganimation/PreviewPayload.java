/*
 * Empty payload whose type id alone carries meaning. The codec writes nothing and decodes to the
 * shared INSTANCE.
 */
package dev.melmelin.rpganimation;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record PreviewPayload() implements CustomPacketPayload {
    /**
     * Reused by the codec; since a record with no components equals any other instance, senders
     * can reuse it too.
     */
    public static final PreviewPayload INSTANCE = new PreviewPayload();
    public static final CustomPacketPayload.Type<PreviewPayload> TYPE = new CustomPacketPayload.Type<>(
            Identifier.fromNamespaceAndPath("rpg_animation", "preview"));
    public static final StreamCodec<RegistryFriendlyByteBuf, PreviewPayload> CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public CustomPacketPayload.Type<PreviewPayload> type() {
        return TYPE;
    }
}
