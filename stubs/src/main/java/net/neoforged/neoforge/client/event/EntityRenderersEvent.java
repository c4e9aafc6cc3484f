/** Stand-in for NeoForge's EntityRenderersEvent: AddLayers comes after the entity models are baked. */
package net.neoforged.neoforge.client.event;

import net.minecraft.client.model.geom.EntityModelSet;
import net.neoforged.bus.api.Event;

public abstract class EntityRenderersEvent extends Event {
    public static class AddLayers extends EntityRenderersEvent {
        private final EntityModelSet entityModels;

        public AddLayers(EntityModelSet entityModels) {
            this.entityModels = entityModels;
        }

        public EntityModelSet getEntityModels() {
            return entityModels;
        }
    }
}
