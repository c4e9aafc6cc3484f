/** Stand-in for FML's ModConfig: only its Type, which says where a config spec lives and syncs. */
package net.neoforged.fml.config;

public final class ModConfig {
    private ModConfig() {}

    public enum Type {
        CLIENT,
        SYNCED
    }
}
