/** Stand-in for Minecraft's AbstractClientPlayer: a player as the client sees it, with its skin. */
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.entity.ClientAvatarEntity;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player implements ClientAvatarEntity {
    public PlayerSkin skin = PlayerSkin.DEFAULT;

    public AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile.id(), profile.name());
    }

    public PlayerSkin getSkin() {
        return skin;
    }
}
