/** Stand-in for Minecraft's AvatarRenderState: a player-like humanoid's id, skin and sleeves. */
package net.minecraft.client.renderer.entity.state;

import net.minecraft.client.resources.PlayerSkin;

public class AvatarRenderState extends HumanoidRenderState {
    public int id;
    public PlayerSkin skin = PlayerSkin.DEFAULT;
    public boolean showRightSleeve = true;
    public boolean showLeftSleeve = true;
}
