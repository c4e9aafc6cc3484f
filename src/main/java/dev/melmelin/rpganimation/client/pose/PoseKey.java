/*
 * Pairs an Identifier with a type parameter T that no component uses, tagging each key with a
 * value type.
 */
package dev.melmelin.rpganimation.client.pose;

import net.minecraft.resources.Identifier;

public record PoseKey<T>(Identifier id) {
}
