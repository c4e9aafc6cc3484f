/** Stand-in for NeoForge's DeferredRegister: collects entries and, once attached to the mod bus, builds and registers them. */
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {
    private final Map<Identifier, T> registry;
    private final String namespace;
    private final Map<DeferredHolder<T, ?>, Supplier<? extends T>> entries = new LinkedHashMap<>();

    private DeferredRegister(Map<Identifier, T> registry, String namespace) {
        this.registry = registry;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(Map<Identifier, T> registry, String namespace) {
        return new DeferredRegister<>(registry, namespace);
    }

    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> factory) {
        DeferredHolder<T, I> holder = new DeferredHolder<>(Identifier.fromNamespaceAndPath(namespace, name));
        entries.put(holder, factory);
        return holder;
    }

    /** The registry is open while the mod is constructed, so the entries are registered right away. */
    @SuppressWarnings("unchecked")
    public void register(IEventBus bus) {
        entries.forEach((holder, factory) -> {
            T value = factory.get();
            registry.put(holder.id, value);
            ((DeferredHolder<T, T>) holder).value = value;
        });
    }
}
