/** Stand-in for Minecraft's MouseHandler: the cursor position in window pixels, as plain fields. */
package net.minecraft.client;

public class MouseHandler {
    public double xpos;
    public double ypos;

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }
}
