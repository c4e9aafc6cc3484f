/*
 * Groups animation key strings into sets that decide which provider owns an animation, and builds
 * the full list of known keys. Keys are lowercased enum constant names from BasicAction and
 * ContextClip, plus a fixed list of extra names.
 */
package dev.melmelin.rpganimation.animation;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

/** Animation key taxonomy for provider ownership. */
public final class AnimationChannels {
    private AnimationChannels() {}
    /**
     * Keys that Punchy may also animate; the four combat actions are a subset of this set.
     */
    public static final Set<String> PUNCHY = Set.of("swing", "chop", "dig", "pick", "till", "walking", "running", "eating",
            "land_soft", "land_hard", "shield", "shield_hit", "bow_draw", "bow_release", "crossbow_load",
            "crossbow_aim", "crossbow_release", "elytra_takeoff", "elytra_flight", "elytra_land", "fish_cast",
            "fish_reel", "fishing_hold", "inspect");
    /** Actions that may yield to a combat provider under Auto. */
    private static final Set<String> COMBAT = Set.of("swing", "chop", "dig", "pick");
    public static boolean combatAction(String key) { return COMBAT.contains(key); }

    /**
     * Built once when the class loads, from ContextClip constants flagged as detail. Names are
     * lowercased with Locale.ROOT so the keys do not depend on the default locale.
     */
    private static final Set<String> DETAILS = Arrays.stream(ContextClip.values())
            .filter(ContextClip::detail).map(c -> c.name().toLowerCase(Locale.ROOT))
            .collect(Collectors.toUnmodifiableSet());

    /** The inspect action and its "inspect_" variants. */
    public static boolean inspectionAction(String key) { return key != null && (key.equals("inspect") || key.startsWith("inspect_")); }

    /** Detail context clips plus every inspection action. */
    public static boolean detailAction(String key) { return key != null && (DETAILS.contains(key) || inspectionAction(key)); }

    public static List<String> keys() {
        LinkedHashSet<String> keys = new LinkedHashSet<>();
        // Insertion order is kept: BasicAction names, then ContextClip names, then the extra keys.
        // A name that is already present keeps its first position and is not duplicated.
        Arrays.stream(BasicAction.values()).forEach(a -> keys.add(a.name().toLowerCase(Locale.ROOT)));
        Arrays.stream(ContextClip.values()).forEach(a -> keys.add(a.name().toLowerCase(Locale.ROOT)));
        keys.addAll(List.of("wake_up", "bed_entry", "bed_exit", "drop", "pickup", "walking", "running", "eating",
                "fishing_hold", "activity_typing", "activity_browsing", "activity_idle", "idle"));
        // Returns an unmodifiable list in that same order.
        return List.copyOf(keys);
    }
}
