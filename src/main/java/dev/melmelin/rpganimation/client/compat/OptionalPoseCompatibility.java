/*
 * Reports whether another mod owns a player's pose. Ownership holds when the player's class
 * hierarchy includes the corpse dummy player class, or when the carryon data says the player is
 * carrying something. Mod presence and the carryon handles are resolved once on first use. A
 * reflective failure turns off only the carryon check, while the class-name check keeps working.
 */
package dev.melmelin.rpganimation.client.compat;

import com.mojang.logging.LogUtils;

import dev.melmelin.rpganimation.client.ClientConfig;

import java.lang.reflect.Method;

import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.ModList;

/** Detects Corpse dummy players and Carry On carriers, whose pose is handed off to those mods. */
final class OptionalPoseCompatibility {
    private static boolean initialized, carryOn, corpse, unavailable;
    private static Method data, carrying;

    private OptionalPoseCompatibility() {}

    private static void initialize() {
        if (initialized) return;
        initialized = true;
        carryOn = ModList.get().isLoaded("carryon");
        corpse = ModList.get().isLoaded("corpse");
        if (!carryOn) return;
        try {
            data = Class.forName("tschipp.carryon.common.carry.CarryOnDataManager")
                    .getMethod("getCarryData", Player.class);
            carrying = Class.forName("tschipp.carryon.common.carry.CarryOnData").getMethod("isCarrying");
        } catch (ReflectiveOperationException | LinkageError e) {
            fail(e);
        }
    }

    /**
     * A null player is never owned. Walking up the superclasses by name lets subclasses match
     * without loading any class from that mod.
     */
    static boolean owns(Object player) {
        if (player == null) return false;
        initialize();
        if (corpse && ClientConfig.CORPSE_HANDOFF.get()) {
            for (Class<?> type = player.getClass(); type != null; type = type.getSuperclass()) if (type.getName()
                    .equals("de.maxhenkel.corpse.entities.DummyPlayer")) return true;
        }
        // Each handoff has its own config switch, and the carryon path needs a real Player.
        if (!carryOn || unavailable || !ClientConfig.CARRY_ON_HANDOFF.get() || !(player instanceof Player)) return false;
        try {
            Object state = data.invoke(null, player);
            return state != null && Boolean.TRUE.equals(carrying.invoke(state));
        } catch (ReflectiveOperationException | LinkageError | IllegalArgumentException e) {
            fail(e);
            return false;
        }
    }

    /**
     * Only the first failure is logged.
     */
    private static void fail(Throwable e) {
        if (!unavailable) LogUtils.getLogger().warn(
                "RPG Animation could not read Carry On status; its pose handoff is disabled. Check the installed Carry On version.",
                e);
        unavailable = true;
    }
}
