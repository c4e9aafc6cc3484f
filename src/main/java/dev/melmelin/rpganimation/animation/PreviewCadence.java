package dev.melmelin.rpganimation.animation;

/** Credit budget that refills one send per interval, allowing a burst of two. */
public final class PreviewCadence {
    private double credits = 2.0;
    private long last = Long.MIN_VALUE;

    public boolean acquire(long now, int interval) {
        if (interval < 1) throw new IllegalArgumentException("interval");
        // The first call starts from now, so there is no refill from Long.MIN_VALUE, whose
        // difference would overflow.
        if (last == Long.MIN_VALUE) last = now;
        // A clock that runs backwards is refused without moving last.
        if (now < last) return false;
        credits = Math.min(2.0, credits + (now - last) / (double) interval);
        last = now;
        // With an interval of 40, two sends at 0 leave no credit until 40.
        if (credits < 1.0) return false;
        credits -= 1.0;
        return true;
    }

    public void reset() {
        credits = 2.0;
        last = Long.MIN_VALUE;
    }
}
