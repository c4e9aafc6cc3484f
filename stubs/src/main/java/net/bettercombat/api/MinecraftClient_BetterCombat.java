/** Stand-in for Better Combat's MinecraftClient_BetterCombat, written from the mod's callers only: the interface Better Combat adds to the Minecraft client. */
package net.bettercombat.api;

public interface MinecraftClient_BetterCombat {
    boolean isWeaponSwingInProgress();
}
