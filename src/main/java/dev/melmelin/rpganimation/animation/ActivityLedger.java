/*
 * Records the latest activity reported by each remote sender and rate-limits each sender
 * separately. A NONE report removes the sender's status, and any other report is stored with its
 * receive time. Callers can then test staleness with expired and drop it with clear.
 */
package dev.melmelin.rpganimation.animation;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Latest remote activity per sender, rate-limited; entries expire by age without a clearing packet. */
public final class ActivityLedger {
    public record Status(int kind, int intensity, long received) {}

    private final Map<UUID, Status> states = new HashMap<>();
    private final Map<UUID, Long> next = new HashMap<>();

    public boolean update(UUID sender, int kind, int intensity, long now) {
        // Invalid reports are rejected without moving the rate-limit window, and a first report
        // always passes because the default is Long.MIN_VALUE. For example, after a report
        // accepted at now=10, the next is accepted only from now=15.
        if (!ActivityState.valid(kind, intensity) || now < next.getOrDefault(sender, Long.MIN_VALUE)) return false;
        // The window advances for NONE reports too.
        next.put(sender, now + ActivityState.MIN_INTERVAL);
        if (kind == ActivityState.NONE) states.remove(sender); else states.put(sender, new Status(kind, intensity, now));
        return true;
    }

    public boolean expired(UUID id, long now) {
        Status s = states.get(id);
        return s != null && now - s.received >= ActivityState.EXPIRY;
    }

    public boolean clear(UUID id) { next.remove(id); return states.remove(id) != null; }
    public Status get(UUID id) { return states.get(id); }
    /**
     * Returns an immutable copy, so callers never see later updates.
     */
    public Map<UUID, Status> snapshot() { return Map.copyOf(states); }
    public void reset() { states.clear(); next.clear(); }
}
