package dev.melmelin.rpganimation.animation;

/** Decides whether RPG may run a named animation under the configured preference. */
public final class AnimationOwnership {
    private AnimationOwnership() {}

    /**
     * Decides whether RPG may run an action. Under {@link AnimationPreference#AUTO} a
     * combat action yields when a combat provider is present and its state is active
     * or unknown, and a first-person action yields when Punchy covers it.
     * {@link AnimationPreference#BETTER_COMBAT} yields whenever a combat provider is present.
     */
    public static boolean allowed(AnimationPreference preference, boolean firstPerson,
                           boolean punchy, boolean punchyCovers,
                           boolean combat, boolean combatActive, boolean combatUnknown, boolean combatAction) {
        return switch (preference) {
            // RPG always runs, whatever other providers are present.
            case RPG -> true;
            // Only first-person actions yield, and only when Punchy is present. Coverage is not
            // checked here.
            case PUNCHY -> !firstPerson || !punchy;
            case BETTER_COMBAT -> !combat;
            // Both clauses must permit. The combat clause ignores non-combat actions, and the
            // first-person clause requires Punchy to cover the action.
            case AUTO -> (!combat || !combatAction || (!combatActive && !combatUnknown)) && (!firstPerson || !punchy || !punchyCovers);
        };
    }
}
