/*
 * Rate-limits previews per player with a 200-unit gap between successful claims.
 */
package dev.melmelin.rpganimation.animation;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class PreviewCooldown {
    private final Map<UUID, Long> next = new HashMap<>();

    public boolean claim(UUID player, long now) {
        // An unseen player defaults to Long.MIN_VALUE, so the first claim always succeeds.
        if (now < next.getOrDefault(player, Long.MIN_VALUE)) return false;
        reserve(player, now);
        return true;
    }

    /**
     * Also callable directly, to start a cooldown without claiming one.
     */
    public void reserve(UUID player, long now) {
        next.put(player, now + 200L);
    }

    public void forget(UUID player) {
        next.remove(player);
    }

    public void clear() {
        next.clear();
    }
}
