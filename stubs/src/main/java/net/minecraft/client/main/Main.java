/**
 * Stand-in for the game's client entry point, and the start example: loads the mod as a client with its integrated
 * server, logs one new player in, runs the ticks of the first-login intro and prints the payloads that travel.
 */
package net.minecraft.client.main;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.GameHost;
import net.neoforged.neoforge.network.PacketDistributor;

public final class Main {
    public static void main(String[] args) {
        GameHost host = GameHost.get();
        System.out.println("Loaded " + ModList.get().loaded + ": " + host.mods.size() + " entry points, "
                + host.subscribers.size() + " event subscribers");
        ServerPlayer player = host.join(args.length > 0 ? args[0] : "Alex");
        System.out.println(player.name + " logged in for the first time");
        int shown = 0;
        for (int tick = 1; tick <= 140; tick++) {
            host.tick();
            for (; shown < PacketDistributor.TRAFFIC.size(); shown++) System.out.println("tick " + tick + "  " + PacketDistributor.TRAFFIC.get(shown));
        }
    }
}
