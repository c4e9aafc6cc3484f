/** Stand-in for Sophisticated Core's StorageScreenBase, written from the mod's callers only: a storage screen with a settings tab column and optional upgrade and sort panels beside the window. */
package net.p3pp3rf1y.sophisticatedcore.client.gui;

import java.util.Optional;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;

public abstract class StorageScreenBase<T extends AbstractContainerMenu> extends AbstractContainerScreen<T> {
    public SettingsTabControl settingsTabControl = new SettingsTabControl();
    public Optional<Rect2i> upgradeSlotsRectangle = Optional.empty();
    public Optional<Rect2i> sortButtonsRectangle = Optional.empty();

    protected StorageScreenBase(T menu, Component title) {
        super(menu, title);
    }

    public SettingsTabControl getUpgradeSettingsControl() {
        return settingsTabControl;
    }

    public Optional<Rect2i> getUpgradeSlotsRectangle() {
        return upgradeSlotsRectangle;
    }

    public Optional<Rect2i> getSortButtonsRectangle() {
        return sortButtonsRectangle;
    }
}
