/*
 * Computes which per-player activity values to send by comparing a previous snapshot with a
 * desired one, both keyed by UUID.
 */
package dev.melmelin.rpganimation.animation;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/** Minimal updates from the previous snapshot to the desired one; {@code refresh} resends every desired entry. */
public final class ActivityDelta {
    public record Value(int kind, int intensity) {}

    public static Map<UUID, Value> between(Map<UUID, Value> previous, Map<UUID, Value> desired) {
        return between(previous, desired, false);
    }

    public static Map<UUID, Value> between(Map<UUID, Value> previous, Map<UUID, Value> desired, boolean refresh) {
        // A LinkedHashMap keeps changed desired entries first in iteration order, followed by
        // removals.
        LinkedHashMap<UUID, Value> delta = new LinkedHashMap<>();
        desired.forEach((id, value) -> {
            // An entry goes out when it is new or differs from before; for example, previous
            // {A:(1,2)} and desired {A:(1,2)} yield nothing unless refresh is set.
            if (refresh || !value.equals(previous.get(id))) delta.put(id, value);
        });
        previous.keySet().forEach(id -> {
            // Players present before but absent now get an explicit NONE with intensity 0, so
            // receivers can drop them.
            if (!desired.containsKey(id)) delta.put(id, new Value(ActivityState.NONE, 0));
        });
        return delta;
    }

    private ActivityDelta() {}
}
