/** Stand-in for Sophisticated Core's SettingsTabControl, written from the mod's callers only: the column of settings tabs beside a storage screen. */
package net.p3pp3rf1y.sophisticatedcore.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.Rect2i;

public class SettingsTabControl {
    public final List<Rect2i> tabRectangles = new ArrayList<>();

    public List<Rect2i> getTabRectangles() {
        return tabRectangles;
    }
}
