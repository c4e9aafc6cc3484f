/** Stand-in for First-person Model's LogicHandler, written from the mod's callers only: whether the vanilla first-person hands are shown and whether dynamic hands lower them while they rest. */
package dev.tr7zw.firstperson;

public class LogicHandler {
    public boolean vanillaHands;
    public boolean dynamicHands;

    public boolean showVanillaHands() {
        return vanillaHands;
    }

    public boolean dynamicHandsEnabled() {
        return dynamicHands;
    }
}
