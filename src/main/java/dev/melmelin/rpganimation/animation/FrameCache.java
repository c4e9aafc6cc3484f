package dev.melmelin.rpganimation.animation;

import java.util.IdentityHashMap;
import java.util.function.Function;

/**
 * A cache keyed by identity for one render pass only. Outside an active frame
 * reads pass through and nothing is retained.
 */
public final class FrameCache<K, V> {
    private final IdentityHashMap<K, V> values = new IdentityHashMap<>();
    private boolean rendering;

    /**
     * Clearing here drops anything left by a frame that never reached end.
     */
    public void begin() {
        values.clear();
        rendering = true;
    }

    public void end() {
        rendering = false;
        values.clear();
    }

    /**
     * Keys match by identity, so equal but distinct keys are read separately.
     */
    public V get(K key, Function<K, V> read) {
        if (!rendering) return read.apply(key);
        // Uses containsKey, so a null result is cached too instead of being re-read.
        if (values.containsKey(key)) return values.get(key);
        V value = read.apply(key);
        values.put(key, value);
        return value;
    }

    public int retainedEntries() {
        return values.size();
    }
}
