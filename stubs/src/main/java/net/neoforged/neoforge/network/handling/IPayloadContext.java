/** Stand-in for NeoForge's IPayloadContext: what a payload handler knows about where the payload came from. */
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

@FunctionalInterface
public interface IPayloadContext {
    /** On the server the sender, on the client the local player. */
    Player player();
}
