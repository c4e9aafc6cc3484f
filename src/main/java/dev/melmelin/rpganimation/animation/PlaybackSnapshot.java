package dev.melmelin.rpganimation.animation;

/** Advances a received elapsed time by the client ticks since receipt, clamped to 96. */
public record PlaybackSnapshot(int elapsed, long receivedAt) {
    public double time(long now, double partialTick) {
        // A clock earlier than receipt adds nothing. For example, elapsed 90 plus 4 ticks and 0.5
        // partial gives 94.5.
        return Math.max(0, Math.min(96, elapsed + Math.max(0, now - receivedAt) + partialTick));
    }
}
