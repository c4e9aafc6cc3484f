/** Stand-in for Minecraft's FishingRodItem: use casts a hook, or reels in the one already out. */
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.level.Level;

public class FishingRodItem extends Item {
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (player.fishing != null) {
            player.fishing.discard();
        } else {
            level.entities.add(new FishingHook(player, level));
        }
        return InteractionResult.SUCCESS;
    }
}
