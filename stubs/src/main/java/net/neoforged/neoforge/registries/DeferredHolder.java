/** Stand-in for NeoForge's DeferredHolder: a registry entry that is bound when its DeferredRegister registers. */
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.Identifier;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    final Identifier id;
    T value;

    DeferredHolder(Identifier id) {
        this.id = id;
    }

    @Override
    public T get() {
        if (value == null) throw new IllegalStateException("Registry entry not present: " + id);
        return value;
    }
}
