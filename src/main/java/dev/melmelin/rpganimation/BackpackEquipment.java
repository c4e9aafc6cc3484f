/*
 * Reads which backpack item a player wears from two optional backpack mods through reflection,
 * returning the item's registry id or an empty string. init resolves the reflective methods once,
 * only for mods that are loaded, and each lookup calls it first. A failure while resolving or
 * invoking nulls the matching method and logs a warning, so that adapter returns an empty string
 * from then on.
 */
package dev.melmelin.rpganimation;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;

public final class BackpackEquipment {

    private static boolean initialized;
    private static Method provider;
    private static Method rendered;
    private static Method stack;
    private static Method traveler;

    private BackpackEquipment() {
    }

    private static void init() {
        if (initialized) {
            return;
        }
        // Set before the lookups, so a failed resolution is never retried.
        initialized = true;

        if (ModList.get().isLoaded("sophisticatedbackpacks")) {
            try {
                var ownerType = Class.forName(
                        "net.p3pp3rf1y.sophisticatedbackpacks.util.PlayerInventoryProvider");
                provider = ownerType.getMethod("get");
                rendered = ownerType.getMethod(
                        "getBackpackFromRendered", Player.class, boolean.class);
                stack = Class.forName(ownerType.getName() + "$RenderInfo")
                        .getMethod("getBackpack");
            } catch (ReflectiveOperationException | LinkageError e) {
                // Only provider is cleared, and sophisticated checks provider alone, so partly
                // resolved methods are never invoked.
                provider = null;
                warn("Sophisticated Backpacks", e);
            }
        }

        if (ModList.get().isLoaded("travelersbackpack")) {
            try {
                traveler = Class.forName(
                        "com.tiviacz.travelersbackpack.attachment.AttachmentUtils")
                        .getMethod("getWearingBackpack", Player.class);
            } catch (ReflectiveOperationException | LinkageError e) {
                warn("Traveler's Backpack", e);
            }
        }
    }

    public static String sophisticated(Player player) {
        init();
        // Empty when the adapter is disabled or its config toggle is off.
        if (provider == null
                || !ServerConfig.SOPHISTICATED_BACKPACKS.get()) {
            return "";
        }
        try {
            var owner = provider.invoke(null);
            // An empty Optional means no backpack was found for this player.
            var found = (Optional<?>) rendered.invoke(owner, player, false);
            return found.isEmpty() ? "" : key((ItemStack) stack.invoke(found.get()));
        } catch (ReflectiveOperationException | LinkageError
                 | RuntimeException e) {
            // A runtime failure here also disables the adapter for all later calls.
            provider = null;
            warn("Sophisticated Backpacks", e);
            return "";
        }
    }

    public static String traveler(Player player) {
        init();
        if (traveler == null || !ServerConfig.TRAVELERS_BACKPACK.get()) {
            return "";
        }
        try {
            return key((ItemStack) traveler.invoke(null, player));
        } catch (ReflectiveOperationException | LinkageError
                 | RuntimeException e) {
            traveler = null;
            warn("Traveler's Backpack", e);
            return "";
        }
    }

    private static String key(ItemStack item) {
        // An empty stack maps to the same empty string used for no backpack.
        return item.isEmpty() ? "" : BuiltInRegistries.ITEM.getKey(item.getItem()).toString();
    }

    private static void warn(String mod, Throwable e) {
        LogUtils.getLogger().warn(
                "RPG Animation cannot read {} worn-backpack state; equip adapter disabled for this session.",
                mod, e);
    }
}
