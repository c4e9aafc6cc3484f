/** Stand-in for the Player Animation Library's PlayerAnimationAccess (used by Better Combat), written from the mod's callers only: the animation layers registered per player, by layer id. */
package com.zigythebird.playeranim.api;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Avatar;

public final class PlayerAnimationAccess {
    public static final Map<Avatar, Map<Identifier, Object>> LAYERS = new HashMap<>();

    private PlayerAnimationAccess() {}

    /** The layer registered under id for the player; null when there is none. */
    public static Object getPlayerAnimationLayer(Avatar player, Identifier id) {
        return LAYERS.getOrDefault(player, Map.of()).get(id);
    }
}
