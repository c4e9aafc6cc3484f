/** Stand-in for NeoForge's ItemAbility: a named action an item can perform (asked with ItemStack.canPerformAction). */
package net.neoforged.neoforge.common;

public record ItemAbility(String name) {
}
