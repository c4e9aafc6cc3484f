/** Stand-in for Minecraft's Player: abilities, menus, skin parts and the cast fishing hook. */
package net.minecraft.world.entity.player;

import java.util.EnumSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;

public abstract class Player extends Avatar {
    public final String name;
    public final Abilities abilities = new Abilities();
    public final InventoryMenu inventoryMenu = new InventoryMenu();
    public AbstractContainerMenu containerMenu = inventoryMenu;
    public FishingHook fishing;
    public boolean spectator;
    public float attackStrengthScale = 1.0F;
    public final Set<PlayerModelPart> shownModelParts = EnumSet.allOf(PlayerModelPart.class);

    protected Player(Level level, UUID uuid, String name) {
        super(EntityType.PLAYER, level);
        this.uuid = uuid;
        this.name = name;
    }

    public Component getDisplayName() {
        return Component.literal(name);
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public boolean isSpectator() {
        return spectator;
    }

    public boolean isModelPartShown(PlayerModelPart part) {
        return shownModelParts.contains(part);
    }

    /** Throws the stack out from the player's hands and posts NeoForge's toss event. */
    public ItemEntity drop(ItemStack stack, boolean retainOwnership) {
        if (stack.isEmpty()) return null;
        // The item gets no throw motion and retainOwnership is ignored, unlike Minecraft, where it
        // flies off the way the player looks.
        ItemEntity item = new ItemEntity(level, getX(), getY() + eyeHeight - 0.3, getZ());
        level.entities.add(item);
        // The event's result is never read, unlike NeoForge, where cancelling the toss stops the
        // item spawning.
        NeoForge.EVENT_BUS.post(new ItemTossEvent(this));
        return item;
    }

    /** How far the attack cooldown has recovered, 0 right after an attack and 1 when ready. */
    public float getAttackStrengthScale(float partialTick) {
        return attackStrengthScale;
    }
}
