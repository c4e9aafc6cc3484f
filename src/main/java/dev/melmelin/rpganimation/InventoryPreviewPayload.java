/*
 * Network message carrying one player's inventory preview image as a width, a height and raw pixel
 * bytes. The fields go on the wire as UUID, two varints and a length-prefixed byte array.
 */
package dev.melmelin.rpganimation;

import dev.melmelin.rpganimation.animation.InventoryPreview;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record InventoryPreviewPayload(UUID player, int width, int height, byte[] pixels)
    implements CustomPacketPayload {
    public static final Type<InventoryPreviewPayload> TYPE =
        new Type<>(Identifier.fromNamespaceAndPath("rpg_animation", "inventory_preview"));
    public static final StreamCodec<RegistryFriendlyByteBuf, InventoryPreviewPayload> CODEC =
        StreamCodec.of(
            (b, p) -> {
                b.writeUUID(p.player);
                b.writeVarInt(p.width);
                b.writeVarInt(p.height);
                b.writeByteArray(p.pixels);
            },
            b -> new InventoryPreviewPayload(
                b.readUUID(), b.readVarInt(), b.readVarInt(),
                b.readByteArray(InventoryPreview.MAX_BYTES)));
    @Override public Type<InventoryPreviewPayload> type() { return TYPE; }
}
