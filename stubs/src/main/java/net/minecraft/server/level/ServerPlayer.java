/** Stand-in for Minecraft's ServerPlayer: a player on the integrated server. */
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode();

    public ServerPlayer(MinecraftServer server, ServerLevel level, UUID uuid, String name) {
        super(level, uuid, name);
        this.server = server;
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) level;
    }

    /** Lies down in the bed at the position, taking the sleeping pose; refused (false) when already asleep. */
    public boolean startSleeping(BlockPos bedPosition) {
        if (isSleeping()) {
            return false;
        }
        setSleepingPos(bedPosition);
        setPose(Pose.SLEEPING);
        deltaMovement = Vec3.ZERO;
        return true;
    }

    /** Moves the player to the transition's level and place; returns the player as it stands there. */
    public ServerPlayer teleport(TeleportTransition transition) {
        if (transition.newLevel() != level) {
            level.entities.remove(this);
            transition.newLevel().entities.add(this);
            level = transition.newLevel();
        }
        setPos(transition.position().x, transition.position().y, transition.position().z);
        yRot = transition.yRot();
        xRot = transition.xRot();
        return this;
    }

    /** Wakes the player and gets them out of bed. */
    public void stopSleepInBed(boolean skipSleepTimer, boolean updateLevelState) {
        stopSleeping();
    }
}
