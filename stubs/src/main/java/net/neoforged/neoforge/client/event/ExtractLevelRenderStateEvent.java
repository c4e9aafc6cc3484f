/** Stand-in for NeoForge's ExtractLevelRenderStateEvent: the level's render state was just extracted for a frame. */
package net.neoforged.neoforge.client.event;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.state.OptionsRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.neoforged.bus.api.Event;

public class ExtractLevelRenderStateEvent extends Event {
    private final LevelRenderState renderState;
    private final OptionsRenderState optionsRenderState;
    private final Camera camera;
    private final DeltaTracker deltaTracker;

    public ExtractLevelRenderStateEvent(LevelRenderState renderState, OptionsRenderState optionsRenderState,
            Camera camera, DeltaTracker deltaTracker) {
        this.renderState = renderState;
        this.optionsRenderState = optionsRenderState;
        this.camera = camera;
        this.deltaTracker = deltaTracker;
    }

    public LevelRenderState getRenderState() {
        return renderState;
    }

    public OptionsRenderState getOptionsRenderState() {
        return optionsRenderState;
    }

    public Camera getCamera() {
        return camera;
    }

    public DeltaTracker getDeltaTracker() {
        return deltaTracker;
    }
}
