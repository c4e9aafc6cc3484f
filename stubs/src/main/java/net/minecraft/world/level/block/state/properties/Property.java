/** Stand-in for Minecraft's block state Property. */
package net.minecraft.world.level.block.state.properties;

/**
 * Properties compare by identity here, where the game compares name and type.
 */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> type;

    protected Property(String name, Class<T> type) {
        this.name = name;
        this.type = type;
    }

    public Class<T> type() {
        return type;
    }

    @Override
    public String toString() {
        return name;
    }
}
