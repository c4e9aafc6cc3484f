/** Stand-in for Minecraft's ClientAvatarEntity: marks client-side avatars (players, mannequins). */
package net.minecraft.client.entity;

import net.minecraft.client.resources.PlayerSkin;

public interface ClientAvatarEntity {
    PlayerSkin getSkin();
}
