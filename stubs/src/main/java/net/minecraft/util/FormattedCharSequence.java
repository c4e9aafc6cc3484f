/** Stand-in for Minecraft's FormattedCharSequence: text laid out for drawing, here just its characters. */
package net.minecraft.util;

public record FormattedCharSequence(String text) {
}
