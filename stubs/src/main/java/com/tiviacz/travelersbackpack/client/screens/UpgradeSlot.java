/** Stand-in for Traveler's Backpack's UpgradeSlot, written from the mod's callers only: an upgrade slot beside the backpack screen, which may be hidden. */
package com.tiviacz.travelersbackpack.client.screens;

public class UpgradeSlot {
    public final int[] sizeAndPos;
    public boolean hidden;

    public UpgradeSlot(int x, int y, int width, int height) {
        sizeAndPos = new int[] {x, y, width, height};
    }

    public int[] getUpgradeSlotSizeAndPos() {
        return sizeAndPos;
    }

    public boolean isHidden() {
        return hidden;
    }
}
