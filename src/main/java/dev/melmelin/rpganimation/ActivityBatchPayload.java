/*
 * Carries a batch of per-player activity updates as one network payload, written as a var-int
 * count followed by each update through the single-update codec. Both the decoder and the
 * constructor cap a batch at 128 entries, so senders must split larger lists.
 */
package dev.melmelin.rpganimation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ActivityBatchPayload(List<ActivityPayload> updates) implements CustomPacketPayload {
    public static final Type<ActivityBatchPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("rpg_animation","activity_batch"));
    /**
     * The count is checked before the list is allocated, so an out-of-range length fails at once;
     * a count of 129 or -1 throws IllegalArgumentException.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf,ActivityBatchPayload> CODEC = StreamCodec.of((b,p)->{b.writeVarInt(p.updates.size());for(ActivityPayload u:p.updates)ActivityPayload.CODEC.encode(b,u);},b->{int size=b.readVarInt();if(size<0||size>128)throw new IllegalArgumentException("Invalid activity batch size");List<ActivityPayload> updates=new ArrayList<>(size);for(int i=0;i<size;i++)updates.add(ActivityPayload.CODEC.decode(b));return new ActivityBatchPayload(updates);});
    /**
     * List.copyOf gives an unmodifiable copy, so later edits to the caller's list do not reach the
     * payload.
     */
    public ActivityBatchPayload { updates=List.copyOf(updates); if(updates.size()>128)throw new IllegalArgumentException("Activity batch too large"); }
    @Override public Type<ActivityBatchPayload> type() { return TYPE; }
}
