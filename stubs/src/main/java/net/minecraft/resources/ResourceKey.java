/** Stand-in for Minecraft's ResourceKey: a value's id within the registry named by registry. */
package net.minecraft.resources;

public record ResourceKey<T>(Identifier registry, Identifier location) {
}
