/** Stand-in for Carry On's CarryOnData, written from the mod's callers only: whether a player carries a block or entity. */
package tschipp.carryon.common.carry;

public class CarryOnData {
    public boolean carrying;

    public boolean isCarrying() {
        return carrying;
    }
}
