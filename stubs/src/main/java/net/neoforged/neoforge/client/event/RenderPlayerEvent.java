/** Stand-in for NeoForge's RenderPlayerEvent: an avatar is about to be drawn from its render state; cancelling Pre hides it. */
package net.neoforged.neoforge.client.event;

import net.minecraft.client.entity.ClientAvatarEntity;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.Avatar;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class RenderPlayerEvent<T extends Avatar & ClientAvatarEntity> extends Event {
    private final AvatarRenderState renderState;

    protected RenderPlayerEvent(AvatarRenderState renderState) {
        this.renderState = renderState;
    }

    public AvatarRenderState getRenderState() {
        return renderState;
    }

    public static class Pre<T extends Avatar & ClientAvatarEntity> extends RenderPlayerEvent<T> implements ICancellableEvent {
        public Pre(AvatarRenderState renderState) {
            super(renderState);
        }
    }
}
