/*
 * Reports whether one of two optional ragdoll mods has taken over an entity, read by reflection.
 * For saros_ragdoll, the first owns call after clearFrame scans the active bodies in the entity's
 * level and records their handled player ids. Later calls reuse that set until the next clear. For
 * ragdollified, each call asks whether the entity is hidden. A failing adapter drops its handle
 * and is skipped for the rest of the session.
 */
package dev.melmelin.rpganimation.client.compat;

import com.mojang.logging.LogUtils;

import dev.melmelin.rpganimation.client.ClientConfig;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModList;

public final class RagdollCompatibility {
    /**
     * Holds the ids of players handled by a ragdoll body. It is filled from the level of the first
     * entity checked after clearFrame.
     */
    private static final Set<Integer> SAROS_PLAYERS = new HashSet<>();
    private static boolean initialized, scanned;
    private static Method sarosActive, sarosPlayer, ragdollHidden;

    private RagdollCompatibility() {}

    /**
     * Runs at frame start and end. Without it, ids from an earlier frame would keep owning
     * players.
     */
    public static void clearFrame() {
        scanned = false;
        SAROS_PLAYERS.clear();
    }

    private static void initialize() {
        if (initialized) return;
        initialized = true;
        // Each adapter resolves independently, so one failed lookup leaves the other mod's handle
        // intact.
        if (ModList.get().isLoaded("saros_ragdoll")) try {
            Class<?> type = Class.forName("de.sarocesch.sarosragdoll.ragdoll.RagdollEntity");
            sarosActive = type.getMethod("activeIn", Level.class);
            sarosPlayer = type.getMethod("getHandledPlayerId");
        } catch (ReflectiveOperationException | LinkageError e) {
            warn("Saros Player Ragdoll", e);
        }
        if (ModList.get().isLoaded("ragdollified")) try {
            ragdollHidden = Class.forName("com.raiiiden.ragdollified.api.RagdollifiedApi")
                    .getMethod("isEntityHidden", Entity.class);
        } catch (ReflectiveOperationException | LinkageError e) {
            warn("Ragdollified", e);
        }
    }

    public static boolean owns(Object player) {
        if (!(player instanceof Entity entity)) return false;
        initialize();
        if (ClientConfig.SAROS_HANDOFF.get() && sarosActive != null) try {
            if (!scanned) {
                scanned = true;
                for (Object body : (Iterable<?>) sarosActive.invoke(null, entity.level())) {
                    int id = ((Number) sarosPlayer.invoke(body)).intValue();
                    // Negative ids are skipped, so a body reporting -1 claims no entity.
                    if (id >= 0) SAROS_PLAYERS.add(id);
                }
            }
            if (SAROS_PLAYERS.contains(entity.getId())) return true;
        } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
            // Nulling the handle skips the scan from now on. The ragdollified check below still
            // runs.
            sarosActive = null;
            SAROS_PLAYERS.clear();
            warn("Saros Player Ragdoll", e);
        }
        if (!ClientConfig.RAGDOLLIFIED_HANDOFF.get() || ragdollHidden == null) return false;
        try {
            // The call is static, so the receiver is null, and any result other than TRUE counts
            // as not hidden.
            return Boolean.TRUE.equals(ragdollHidden.invoke(null, entity));
        } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
            ragdollHidden = null;
            warn("Ragdollified", e);
            return false;
        }
    }

    private static void warn(String mod, Throwable error) {
        LogUtils.getLogger().warn(
                "RPG Animation cannot read {} ragdoll ownership; its adapter is disabled for this session. "
                        + "Check the installed version.",
                mod,
                error
        );
    }
}
