/** Stand-in for Minecraft's EntityRenderer: extracts an entity's render state and submits it for drawing. */
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    /** Packed block and sky light at full brightness; the stand-in has no light engine. */
    public static final int FULL_BRIGHT = 0xF000F0;

    public void extractRenderState(T entity, S state, float partialTick) {
        Vec3 position = entity.getPosition(partialTick);
        state.x = position.x;
        state.y = position.y;
        state.z = position.z;
        state.partialTick = partialTick;
        state.isInvisible = entity.isInvisible();
        state.lightCoords = getPackedLightCoords(entity, partialTick);
    }

    public void submit(S state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
    }

    public final int getPackedLightCoords(T entity, float partialTick) {
        return FULL_BRIGHT;
    }
}
