/** Stand-in for Minecraft's ClientAvatarEntity: marks client-side avatars (players, mannequins). */
package net.minecraft.client.entity;

public interface ClientAvatarEntity {
}
