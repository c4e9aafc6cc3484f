/** Stand-in for NeoForge's EntityJoinLevelEvent: an entity is added to a level, new or loaded from disk; cancelling keeps it out. */
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class EntityJoinLevelEvent extends Event implements ICancellableEvent {
    private final Entity entity;
    private final boolean loadedFromDisk;

    public EntityJoinLevelEvent(Entity entity) {
        this(entity, false);
    }

    public EntityJoinLevelEvent(Entity entity, boolean loadedFromDisk) {
        this.entity = entity;
        this.loadedFromDisk = loadedFromDisk;
    }

    public boolean loadedFromDisk() {
        return loadedFromDisk;
    }

    public Entity getEntity() {
        return entity;
    }
}
