/** Stand-in for Saros Player Ragdoll's RagdollEntity, written from the mod's callers only: an active ragdoll body and the id of the player it stands for. */
package de.sarocesch.sarosragdoll.ragdoll;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.Level;

public class RagdollEntity {
    /** Every active ragdoll, in any level. */
    public static final List<RagdollEntity> ACTIVE = new ArrayList<>();

    public final Level level;
    public final int handledPlayerId;

    public RagdollEntity(Level level, int handledPlayerId) {
        this.level = level;
        this.handledPlayerId = handledPlayerId;
    }

    /** The active ragdolls of the level. */
    public static List<RagdollEntity> activeIn(Level level) {
        return ACTIVE.stream().filter(r -> r.level == level).toList();
    }

    public int getHandledPlayerId() {
        return handledPlayerId;
    }
}
