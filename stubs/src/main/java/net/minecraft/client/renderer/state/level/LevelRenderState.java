/** Stand-in for Minecraft's LevelRenderState: everything extracted from the level for one frame, plus NeoForge's render data. */
package net.minecraft.client.renderer.state.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.neoforged.neoforge.client.renderstate.RenderData;

public class LevelRenderState extends RenderData {
    public final CameraRenderState cameraRenderState = new CameraRenderState();
    public final PlayerRenderState playerRenderState = new PlayerRenderState();
    public final List<EntityRenderState> entityRenderStates = new ArrayList<>();
}
