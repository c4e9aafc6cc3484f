/** Stand-in for Corpse's DummyPlayer, written from the mod's callers only: the client-side player shown lying in a corpse. */
package de.maxhenkel.corpse.entities;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.RemotePlayer;

public class DummyPlayer extends RemotePlayer {
    public DummyPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }
}
