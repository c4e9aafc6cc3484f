/** Stand-in for Carry On's CarryOnDataManager, written from the mod's callers only: each player's carry data. */
package tschipp.carryon.common.carry;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.player.Player;

public final class CarryOnDataManager {
    public static final Map<Player, CarryOnData> DATA = new HashMap<>();

    private CarryOnDataManager() {}

    public static CarryOnData getCarryData(Player player) {
        return DATA.computeIfAbsent(player, p -> new CarryOnData());
    }
}
