package dev.melmelin.rpganimation.animation;

public final class EquipTransition {
    private EquipTransition() {
    }

    /** True when a known previous item is replaced by a different, non-empty one. */
    public static boolean equipped(String before, String after) {
        // A null before gives false. An empty after also gives false. A null after throws.
        return before != null && !after.isEmpty() && !after.equals(before);
    }
}
