/*
 * Message carrying a revision number and a preview image given as width, height and pixel bytes.
 * The writer uses a length-prefixed array. The reader reads that prefix itself so it can check the
 * sizes and a shared per-second byte budget before allocating.
 */
package dev.melmelin.rpganimation;

import dev.melmelin.rpganimation.animation.ByteBudget;
import dev.melmelin.rpganimation.animation.InventoryPreview;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record InventoryPreviewRequest(int revision, int width, int height, byte[] pixels)
    implements CustomPacketPayload {
    public static final Type<InventoryPreviewRequest> TYPE =
        new Type<>(Identifier.fromNamespaceAndPath(
            "rpg_animation", "inventory_preview_request"));
    /**
     * Static, so a single budget is shared by every decode of this message type.
     */
    private static final ByteBudget DECODE_BUDGET = new ByteBudget();
    public static final StreamCodec<RegistryFriendlyByteBuf, InventoryPreviewRequest> CODEC =
        StreamCodec.of(
            (b, p) -> {
                b.writeVarInt(p.revision);
                b.writeVarInt(p.width);
                b.writeVarInt(p.height);
                b.writeByteArray(p.pixels);
            },
            b -> {
                int revision = b.readVarInt();
                int width = b.readVarInt();
                int height = b.readVarInt();
                // The length prefix written by writeByteArray, read by hand so it can be checked
                // before any array is made.
                int length = b.readVarInt();
                if (revision < 0
                    || !InventoryPreview.valid(width, height, length)
                    || length > b.readableBytes()) {
                    throw new IllegalArgumentException("Invalid preview dimensions or length");
                }
                // Whole seconds from the monotonic clock, used as the budget's time bucket.
                long second = System.nanoTime() / 1_000_000_000L;
                // Over the per-second budget: drop the pixels and return a marker request
                if (!DECODE_BUDGET.take(second, length, 4_194_304)) {
                    // Skipping leaves the buffer positioned past the pixels, so the packet is
                    // fully consumed even when its data is dropped.
                    b.skipBytes(length);
                    // A width of -2 with empty pixels marks a dropped request; receivers must
                    // check for it rather than treat it as an image.
                    return new InventoryPreviewRequest(0, -2, 0, new byte[0]);
                }
                byte[] data = new byte[length];
                b.readBytes(data);
                return new InventoryPreviewRequest(revision, width, height, data);
            });
    @Override public Type<InventoryPreviewRequest> type() { return TYPE; }
}
