/** Stand-in for Minecraft's BookEditScreen: edits a writable book, adding pages past the last one. */
package net.minecraft.client.gui.screens.inventory;

import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class BookEditScreen extends Screen {
    private static final int MAX_PAGES = 100;
    private final List<String> pages;
    private int currentPage;

    public BookEditScreen(List<String> pages) {
        super(Component.translatable("book.edit.title"));
        this.pages = pages;
        if (pages.isEmpty()) pages.add("");
    }

    public void pageForward() {
        if (currentPage == pages.size() - 1 && pages.size() < MAX_PAGES) pages.add("");
        if (currentPage < pages.size() - 1) currentPage++;
    }

    public void pageBack() {
        if (currentPage > 0) currentPage--;
    }
}
