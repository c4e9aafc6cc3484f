/** Stand-in for Sophisticated Backpacks' BackpackScreen, written from the mod's callers only: the worn or held backpack's storage screen. */
package net.p3pp3rf1y.sophisticatedbackpacks.client.gui;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.p3pp3rf1y.sophisticatedcore.client.gui.StorageScreenBase;

public class BackpackScreen extends StorageScreenBase<AbstractContainerMenu> {
    public BackpackScreen(AbstractContainerMenu menu, Component title) {
        super(menu, title);
    }
}
