/*
 * Network message carrying one player's bed animation state: elapsed ticks, whether it is active,
 * the start and bed positions, view angles, a phase flag, a facing index and a variant flag. CODEC
 * writes the fields in a fixed order and reads them back in that same order, so a field added on
 * one side must be added in the same place on the other.
 */
package dev.melmelin.rpganimation;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

public record BedAnimationPayload(UUID player, int elapsed, boolean active,
        Vec3 origin, Vec3 bed, float yaw, float pitch,
        boolean exiting, int facing, boolean reluctant) implements CustomPacketPayload {
    public static final Type<BedAnimationPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("rpg_animation", "bed_animation"));
    public static final StreamCodec<RegistryFriendlyByteBuf, BedAnimationPayload> CODEC = StreamCodec.of(
            (b, p) -> {
                b.writeUUID(p.player());
                // Elapsed ticks and facing use variable-length ints, which keep small values to
                // one byte.
                b.writeVarInt(p.elapsed());
                b.writeBoolean(p.active());
                b.writeDouble(p.origin.x); b.writeDouble(p.origin.y); b.writeDouble(p.origin.z);
                b.writeDouble(p.bed.x); b.writeDouble(p.bed.y); b.writeDouble(p.bed.z);
                b.writeFloat(p.yaw); b.writeFloat(p.pitch); b.writeBoolean(p.exiting);
                b.writeVarInt(p.facing); b.writeBoolean(p.reluctant);
            },
            b -> new BedAnimationPayload(b.readUUID(), b.readVarInt(), b.readBoolean(),
                    new Vec3(b.readDouble(), b.readDouble(), b.readDouble()),
                    new Vec3(b.readDouble(), b.readDouble(), b.readDouble()),
                    b.readFloat(), b.readFloat(), b.readBoolean(), b.readVarInt(), b.readBoolean()));
    /**
     * Builds an inactive message for the player, with zero vectors and angles.
     */
    public static BedAnimationPayload stop(UUID player) {
        return new BedAnimationPayload(player, 0, false, Vec3.ZERO, Vec3.ZERO, 0, 0, false, 0, false);
    }
    public Type<BedAnimationPayload> type() { return TYPE; }
}
