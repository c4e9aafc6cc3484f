package dev.melmelin.rpganimation.animation;

/** Decides whether a context clip may start for a player. */
public final class ContextPolicy {
    private ContextPolicy() {}

    /**
     * False when not eligible or while now is before next, the clip's cooldown end. With a clip
     * running, the new one must outrank it; equal ranks never replace each other, so a running
     * clip is not restarted by its own trigger.
     */
    public static boolean mayStart(boolean eligible, long now, long next, ContextClip running, ContextClip clip) {
        if (!eligible || now < next) return false;
        return running == null || rank(clip) > rank(running);
    }

    /**
     * Stretches fill quiet time and never interrupt, so one starts only once the running clip is
     * cleared. Ambient clips come next, then what the player does (gestures, queued equipment and
     * workstation clips, fishing), then the bite and seat changes, which cannot wait. Reactions to
     * fire, projectiles and ledges take over everything. Fishing clips share a rank, so a recast
     * replaces one only because fishingUsed stops it first.
     */
    private static int rank(ContextClip clip) {
        if (clip.stretch()) return 0;
        if (clip == ContextClip.FIRE_PAT || clip == ContextClip.FLINCH || clip == ContextClip.BALANCE) return 4;
        if (clip == ContextClip.FISH_BITE || clip.seated()) return 3;
        if (clip.fishing() || clip == ContextClip.POCKETS || clip == ContextClip.BRUSH
                || clip.detail() && !"environment".equals(clip.detailGroup())) return 2;
        return 1;
    }
}
