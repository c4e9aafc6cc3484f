/** Stand-in for Traveler's Backpack's WidgetBase, written from the mod's callers only: a side widget of the backpack screen and its {x, y, width, height}. */
package com.tiviacz.travelersbackpack.client.screens.widgets;

public class WidgetBase {
    public final int[] sizeAndPos;

    public WidgetBase(int x, int y, int width, int height) {
        sizeAndPos = new int[] {x, y, width, height};
    }

    public int[] getWidgetSizeAndPos() {
        return sizeAndPos;
    }
}
