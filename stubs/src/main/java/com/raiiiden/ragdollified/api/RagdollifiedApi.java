/** Stand-in for Ragdollified's RagdollifiedApi, written from the mod's callers only: which entities are hidden behind a ragdoll. */
package com.raiiiden.ragdollified.api;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.entity.Entity;

public final class RagdollifiedApi {
    public static final Set<Entity> HIDDEN = new HashSet<>();

    private RagdollifiedApi() {}

    public static boolean isEntityHidden(Entity entity) {
        return HIDDEN.contains(entity);
    }
}
