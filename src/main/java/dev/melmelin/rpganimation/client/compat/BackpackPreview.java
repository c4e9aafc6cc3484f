/*
 * Extends a screen's GUI bounds with the side panels of two backpack screen types, read by
 * reflection. Each source resolves its handles lazily on first use and has its own failure flag,
 * so a failure in one source leaves the other working. The result is the union of the base bounds
 * with every panel rectangle, clipped to the screen size.
 */
package dev.melmelin.rpganimation.client.compat;

import com.mojang.logging.LogUtils;

import dev.melmelin.rpganimation.animation.GuiBounds;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.Rect2i;

/** Reads backpack side-panel bounds and falls back independently per backpack source. */
public final class BackpackPreview {
    /**
     * Handles for the sophisticated source. A non-null tabs marks them as resolved.
     */
    private static Method tabs, tabRectangles, upgradeRectangle, sortRectangle;
    private static Method widgetBounds, slotBounds, slotHidden;
    /**
     * Handles for the other source. A non-null widgets marks them as resolved.
     */
    private static Field widgets, slots;
    /**
     * Each flag is set on the first error for its source and never reset, so later calls return
     * base at once.
     */
    private static boolean sophisticatedFailed, travelerFailed;

    private BackpackPreview() {}

    /**
     * screen must be an instance of the reflected screen class for the chosen source. Any other
     * screen throws inside the try and disables that source.
     */
    public static GuiBounds extend(Screen screen, GuiBounds base, boolean sophisticated) {
        if (sophisticated ? sophisticatedFailed : travelerFailed) return base;
        try {
            GuiBounds result = base;
            if (sophisticated) {
                if (tabs == null) {
                    var type = Class.forName("net.p3pp3rf1y.sophisticatedcore.client.gui.StorageScreenBase");
                    tabs = type.getMethod("getUpgradeSettingsControl");
                    upgradeRectangle = type.getMethod("getUpgradeSlotsRectangle");
                    sortRectangle = type.getMethod("getSortButtonsRectangle");
                    tabRectangles = Class.forName("net.p3pp3rf1y.sophisticatedcore.client.gui.SettingsTabControl")
                            .getMethod("getTabRectangles");
                }
                // A null settings control skips the tab rectangles but still adds the upgrade and
                // sort rectangles.
                Object control = tabs.invoke(screen);
                if (control != null)
                    for (Object rectangle : (Iterable<?>) tabRectangles.invoke(control))
                        result = result.union(rectangle((Rect2i) rectangle));
                // Both getters return an Optional, and an empty one adds nothing.
                for (var method : new Method[] {upgradeRectangle, sortRectangle}) {
                    @SuppressWarnings("unchecked")
                    Optional<Rect2i> optional = (Optional<Rect2i>) method.invoke(screen);
                    if (optional.isPresent()) result = result.union(rectangle(optional.get()));
                }
            } else {
                // Both fields are public instance fields, read with getField.
                if (widgets == null) {
                    var type = Class.forName("com.tiviacz.travelersbackpack.client.screens.BackpackScreen");
                    widgets = type.getField("mappedWidgets");
                    slots = type.getField("upgradeSlots");
                    widgetBounds = Class.forName("com.tiviacz.travelersbackpack.client.screens.widgets.WidgetBase")
                            .getMethod("getWidgetSizeAndPos");
                    var slot = Class.forName("com.tiviacz.travelersbackpack.client.screens.UpgradeSlot");
                    slotBounds = slot.getMethod("getUpgradeSlotSizeAndPos");
                    slotHidden = slot.getMethod("isHidden");
                }
                // The instanceof checks skip a field whose value is null or of another type
                // instead of failing.
                if (widgets.get(screen) instanceof Map<?, ?> map)
                    for (Object widget : map.values())
                        result = result.union(rectangle((int[]) widgetBounds.invoke(widget)));
                if (slots.get(screen) instanceof Iterable<?> list)
                    for (Object slot : list)
                        if (!Boolean.TRUE.equals(slotHidden.invoke(slot)))
                            result = result.union(rectangle((int[]) slotBounds.invoke(slot)));
            }
            // Clipping keeps the union within the screen's width and height.
            return result.clipped(screen.width, screen.height);
        } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
            // Catching RuntimeException also covers bad casts and wrong array lengths. Any partial
            // union is discarded, and base is returned.
            if (sophisticated) sophisticatedFailed = true; else travelerFailed = true;
            LogUtils.getLogger().warn(
                    "RPG Animation cannot read {} backpack side-panel bounds; using the main inventory window for this session.",
                    sophisticated ? "Sophisticated" : "Traveler", e
            );
            return base;
        }
    }

    private static GuiBounds rectangle(Rect2i rectangle) {
        return new GuiBounds(rectangle.getX(), rectangle.getY(), rectangle.getWidth(), rectangle.getHeight());
    }

    private static GuiBounds rectangle(int[] rectangle) {
        // The array is read as x, y, width, height. Any other length throws, which extend's catch
        // handles by disabling that source.
        if (rectangle.length != 4) throw new IllegalArgumentException("Expected backpack GUI rectangle");
        return new GuiBounds(rectangle[0], rectangle[1], rectangle[2], rectangle[3]);
    }
}
