/** Stand-in for Traveler's Backpack's BackpackScreen, written from the mod's callers only: the backpack window with its side widgets and upgrade slots. */
package com.tiviacz.travelersbackpack.client.screens;

import com.tiviacz.travelersbackpack.client.screens.widgets.WidgetBase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class BackpackScreen extends AbstractContainerScreen<AbstractContainerMenu> {
    public Map<Integer, WidgetBase> mappedWidgets = new LinkedHashMap<>();
    public List<UpgradeSlot> upgradeSlots = new ArrayList<>();

    public BackpackScreen(AbstractContainerMenu menu, Component title) {
        super(menu, title);
    }
}
