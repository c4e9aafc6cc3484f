/** Stand-in for Minecraft's Registry: values registered under ids. */
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class Registry<T> {
    private final Map<T, Identifier> keys = new HashMap<>();

    public <V extends T> V register(Identifier id, V value) {
        // Duplicate ids pass here; Minecraft's registry refuses them.
        keys.put(value, id);
        return value;
    }

    public Identifier getKey(T value) {
        return keys.get(value);
    }
}
