/** Stand-in for NeoForge's EntityJoinLevelEvent: an entity is added to a level; cancelling keeps it out. */
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class EntityJoinLevelEvent extends Event implements ICancellableEvent {
    private final Entity entity;

    public EntityJoinLevelEvent(Entity entity) {
        this.entity = entity;
    }

    /** The host keeps every chunk loaded and saves no entities, so none joins from disk. */
    public boolean loadedFromDisk() {
        return false;
    }

    public Entity getEntity() {
        return entity;
    }
}
