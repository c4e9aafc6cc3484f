/** Stand-in for FML's ModList: answers which mods are present, from the ids the host puts in {@code loaded}. */
package net.neoforged.fml;

import java.util.HashSet;
import java.util.Set;

public final class ModList {
    private static final ModList INSTANCE = new ModList();

    public final Set<String> loaded = new HashSet<>();

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }
}
