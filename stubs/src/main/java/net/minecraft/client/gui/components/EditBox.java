/** Stand-in for Minecraft's EditBox: a single-line text field. */
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        // There is no length cap here; Minecraft's EditBox truncates to its maximum, 32 by
        // default.
        this.value = value;
    }
}
