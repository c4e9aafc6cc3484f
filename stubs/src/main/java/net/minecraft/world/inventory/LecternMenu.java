/** Stand-in for Minecraft's LecternMenu: turns the pages of the book on a lectern. */
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;

public class LecternMenu extends AbstractContainerMenu {
    public int page;
    public int pageCount;

    public LecternMenu(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getPage() {
        return page;
    }

    /** Button 1 turns back, 2 forward, 100 and up jump to page id - 100. */
    public boolean clickMenuButton(Player player, int buttonId) {
        if (buttonId >= 100) {
            setPage(buttonId - 100);
            return true;
        }
        switch (buttonId) {
            case 1 -> setPage(page - 1);
            case 2 -> setPage(page + 1);
            default -> {
                return false;
            }
        }
        return true;
    }

    private void setPage(int target) {
        page = Math.max(0, Math.min(target, pageCount - 1));
    }
}
