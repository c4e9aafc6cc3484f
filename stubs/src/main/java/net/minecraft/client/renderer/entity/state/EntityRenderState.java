/** Stand-in for Minecraft's EntityRenderState: what is drawn of an entity in one frame, plus NeoForge's render data. */
package net.minecraft.client.renderer.entity.state;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.util.context.ContextKey;

public class EntityRenderState {
    public double x;
    public double y;
    public double z;
    public float partialTick;
    public double distanceToCameraSq;
    public float boundingBoxHeight;
    public Component nameTag;
    public boolean isInvisible;
    public int lightCoords = 0xF000F0;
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
