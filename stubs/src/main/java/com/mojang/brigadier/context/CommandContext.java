/** Stand-in for Brigadier's CommandContext: the source of the running command. */
package com.mojang.brigadier.context;

public record CommandContext<S>(S getSource) {
}
