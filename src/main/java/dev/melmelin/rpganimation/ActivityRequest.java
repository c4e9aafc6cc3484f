/*
 * Carries an activity kind and intensity, the pair that ActivityServer.accept validates before
 * recording it.
 */
package dev.melmelin.rpganimation;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ActivityRequest(int kind,int intensity) implements CustomPacketPayload {
    public static final Type<ActivityRequest> TYPE=new Type<>(Identifier.fromNamespaceAndPath("rpg_animation","activity_request"));
    /**
     * writeByte keeps only the low 8 bits and decoding reads them unsigned, so an intensity of 300
     * would arrive as 44.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf,ActivityRequest> CODEC=StreamCodec.of((b,p)->{b.writeByte(p.kind);b.writeByte(p.intensity);},b->new ActivityRequest(b.readUnsignedByte(),b.readUnsignedByte()));
    @Override public Type<ActivityRequest> type() { return TYPE; }
}
