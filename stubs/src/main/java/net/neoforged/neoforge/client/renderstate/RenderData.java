/** Stand-in for the render data NeoForge adds to Minecraft's render states: values keyed by ContextKey. */
package net.neoforged.neoforge.client.renderstate;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.util.context.ContextKey;

public class RenderData {
    private final Map<ContextKey<?>, Object> renderData = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T getRenderData(ContextKey<T> key) {
        return (T) renderData.get(key);
    }

    /** A null value removes the key. */
    public <T> void setRenderData(ContextKey<T> key, T value) {
        if (value == null) renderData.remove(key);
        else renderData.put(key, value);
    }
}
