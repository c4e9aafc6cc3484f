/** Stand-in for Minecraft's EntityRenderState: what is drawn of an entity in one frame, plus NeoForge's render data. */
package net.minecraft.client.renderer.entity.state;

import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.renderstate.RenderData;

public class EntityRenderState extends RenderData {
    public double x;
    public double y;
    public double z;
    public float partialTick;
    public double distanceToCameraSq;
    public float boundingBoxHeight;
    public Component nameTag;
    public boolean isInvisible;
    public int lightCoords;
}
