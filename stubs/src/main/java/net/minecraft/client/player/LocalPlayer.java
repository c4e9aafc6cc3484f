/** Stand-in for Minecraft's LocalPlayer: the player this client controls. */
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;

public class LocalPlayer extends AbstractClientPlayer {
    /**
     * Made fresh per player here; Minecraft's constructor receives the client's existing
     * connection.
     */
    public ClientPacketListener connection = new ClientPacketListener();
    public ClientInput input = new ClientInput();

    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }
}
