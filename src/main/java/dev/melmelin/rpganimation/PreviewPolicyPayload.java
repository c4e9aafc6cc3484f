/*
 * Tells a sharing player whether previews are allowed, the maximum image width and the capture
 * interval, as built in InventoryPreviewServer.tick. It is encoded as a boolean followed by two
 * VarInts.
 */
package dev.melmelin.rpganimation;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Record equality across all three fields lets the server send a policy only when one of them
 * changes.
 */
public record PreviewPolicyPayload(boolean allowed, int width, int interval) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<PreviewPolicyPayload> TYPE = new CustomPacketPayload.Type<>(
            Identifier.fromNamespaceAndPath("rpg_animation", "preview_policy"));
    public static final StreamCodec<RegistryFriendlyByteBuf, PreviewPolicyPayload> CODEC = StreamCodec.of(
            (buffer, payload) -> {
                buffer.writeBoolean(payload.allowed);
                buffer.writeVarInt(payload.width);
                buffer.writeVarInt(payload.interval);
            },
            buffer -> new PreviewPolicyPayload(
                    buffer.readBoolean(), buffer.readVarInt(), buffer.readVarInt()));

    @Override
    public CustomPacketPayload.Type<PreviewPolicyPayload> type() {
        return TYPE;
    }
}
