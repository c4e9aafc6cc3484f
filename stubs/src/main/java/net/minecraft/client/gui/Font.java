/** Stand-in for Minecraft's Font: measures text, here as a monospaced font. */
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public enum DisplayMode {
        NORMAL,
        SEE_THROUGH
    }

    public int width(Component text) {
        return text.getString().length() * CHAR_WIDTH;
    }
}
