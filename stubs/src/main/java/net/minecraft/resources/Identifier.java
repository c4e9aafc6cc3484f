/** Stand-in for Minecraft's Identifier: a namespace:path id of lowercase letters, digits and _ - . (and / in the path). */
package net.minecraft.resources;

public record Identifier(String namespace, String path) {
    public Identifier {
        if (!valid(namespace, false) || !valid(path, true)) {
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in identifier: " + namespace + ":" + path);
        }
    }

    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }

    /** Parses "namespace:path" ("minecraft" when there is no colon); null when not a valid id. */
    public static Identifier tryParse(String id) {
        int colon = id.indexOf(':');
        String namespace = colon < 0 ? "minecraft" : id.substring(0, colon);
        String path = id.substring(colon + 1);
        return valid(namespace, false) && valid(path, true) ? new Identifier(namespace, path) : null;
    }

    private static boolean valid(String text, boolean path) {
        for (char c : text.toCharArray()) {
            if (!(c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '-' || c == '.' || path && c == '/')) {
                return false;
            }
        }
        return true;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
