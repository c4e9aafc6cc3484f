/** Stand-in for Minecraft's FishingHook: the bobber a player's rod has out. */
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class FishingHook extends Projectile {
    /** Whether a fish is on the hook (private in the game, read through an accessor). */
    public boolean biting;

    public FishingHook(Player player, Level level) {
        super(EntityType.FISHING_BOBBER, level);
        owner = player;
        player.fishing = this;
        setPos(player.getX(), player.getEyePosition().y, player.getZ());
    }

    public Player getPlayerOwner() {
        return owner instanceof Player player ? player : null;
    }

    /** Removes the hook and frees the owner's rod. */
    @Override
    public void discard() {
        super.discard();
        Player player = getPlayerOwner();
        if (player != null && player.fishing == this) {
            player.fishing = null;
        }
        level.entities.remove(this);
    }
}
