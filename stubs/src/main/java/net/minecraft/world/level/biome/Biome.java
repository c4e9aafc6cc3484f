/** Stand-in for Minecraft's Biome: a base temperature that cools with height, and whether it rains. */
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;

public class Biome {
    public final float temperature;
    public final boolean hasPrecipitation;

    public Biome(float temperature, boolean hasPrecipitation) {
        this.temperature = temperature;
        this.hasPrecipitation = hasPrecipitation;
    }

    public boolean coldEnoughToSnow(BlockPos pos, int seaLevel) {
        float cooling = Math.max(0, pos.getY() - (seaLevel + 17)) * 0.05F / 40.0F;
        return temperature - cooling < 0.15F;
    }
}
