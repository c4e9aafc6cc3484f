/** Stand-in for Minecraft's TextureAtlasSprite: a region of a texture atlas (only ever passed as null here). */
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
}
