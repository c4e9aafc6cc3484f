/** Stand-in for Minecraft's TextureManager: the registered textures by id. */
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class TextureManager {
    private final Map<Identifier, DynamicTexture> textures = new HashMap<>();

    public void register(Identifier id, DynamicTexture texture) {
        DynamicTexture old = textures.put(id, texture);
        if (old != null && old != texture) old.close();
    }

    /**
     * An unknown id gives null here, where Minecraft's manager loads and registers a texture for
     * it.
     */
    public DynamicTexture getTexture(Identifier id) {
        return textures.get(id);
    }

    public void release(Identifier id) {
        DynamicTexture texture = textures.remove(id);
        if (texture != null) texture.close();
    }
}
