/*
 * Chooses the screen rectangle used for the inventory preview, or null when no preview applies.
 * Container screens use their image position and size, clipped to the screen. Two backpack screens
 * are recognised by exact class name; each is gated by its own config flag and then extended
 * through BackpackPreview.
 */
package dev.melmelin.rpganimation.client;

import dev.melmelin.rpganimation.animation.GuiBounds;
import dev.melmelin.rpganimation.client.compat.BackpackPreview;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.BookEditScreen;
import net.minecraft.client.gui.screens.inventory.BookViewScreen;

/** Preview bounds for known container and book screens. */
public final class PreviewScreens {
    private PreviewScreens() {}

    public static GuiBounds bounds(Screen screen) {
        if (screen instanceof AbstractContainerScreen<?> container) {
            // Matching by class name needs no reference to the backpack classes themselves.
            String name = screen.getClass().getName();
            boolean sophisticated = name.equals("net.p3pp3rf1y.sophisticatedbackpacks"
                    + ".client.gui.BackpackScreen");
            boolean traveler = name.equals("com.tiviacz.travelersbackpack"
                    + ".client.screens.BackpackScreen");
            if ((sophisticated && !ClientConfig.SOPHISTICATED_PREVIEWS.get())
                    || (traveler && !ClientConfig.TRAVELER_PREVIEWS.get())) return null;
            GuiBounds base = new GuiBounds(container.getLeftPos(), container.getTopPos(),
                    container.getImageWidth(), container.getImageHeight())
                    .clipped(screen.width, screen.height);
            return sophisticated || traveler
                    ? BackpackPreview.extend(
                            screen, base, sophisticated)
                    : base;
        }
        // Book screens get a fixed 192-pixel square two pixels from the top, centred horizontally.
        // For a screen width of 401, integer division gives a left edge of 104.
        return ClientConfig.BOOK_PREVIEWS.get()
                && (screen instanceof BookViewScreen || screen instanceof BookEditScreen)
                ? new GuiBounds((screen.width - 192) / 2, 2, 192, 192).clipped(
                        screen.width, screen.height) : null;
    }
}
