/** Stand-in for Minecraft's BookViewScreen: reads a written book page by page. */
package net.minecraft.client.gui.screens.inventory;

import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class BookViewScreen extends Screen {
    private final List<Component> pages;
    private int currentPage;

    public BookViewScreen(List<Component> pages) {
        super(Component.translatable("book.view.title"));
        this.pages = pages;
    }

    public void pageForward() {
        if (currentPage < pages.size() - 1) currentPage++;
    }

    public void pageBack() {
        if (currentPage > 0) currentPage--;
    }
}
