/** Stand-in for Minecraft's EntityRenderDispatcher: finds the renderer for an entity or render state. */
package net.minecraft.client.renderer.entity;

import net.minecraft.client.Camera;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.projectile.FishingHook;

import org.joml.Quaternionf;

public class EntityRenderDispatcher {
    public Camera camera;
    private final EntityModelSet models = new EntityModelSet();
    private final AvatarRenderer<AbstractClientPlayer> wideRenderer =
        new AvatarRenderer<>(new PlayerModel(models.bakeLayer(ModelLayers.PLAYER), false));
    private final AvatarRenderer<AbstractClientPlayer> slimRenderer =
        new AvatarRenderer<>(new PlayerModel(models.bakeLayer(ModelLayers.PLAYER_SLIM), true));
    private final FishingHookRenderer fishingHookRenderer = new FishingHookRenderer();

    /** The camera's rotation, which turns name tags and labels to face the viewer. */
    public Quaternionf cameraOrientation() {
        return camera.rotation();
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T, ?> getRenderer(T entity) {
        if (entity instanceof AbstractClientPlayer player)
            return (EntityRenderer<? super T, ?>) (Object) avatarRenderer(player.getSkin());
        if (entity instanceof FishingHook)
            return (EntityRenderer<? super T, ?>) (Object) fishingHookRenderer;
        // Only players and fishing hooks get a renderer here; any other entity throws, where
        // Minecraft's dispatcher holds a renderer for each registered entity type.
        throw new IllegalArgumentException("No stand-in renderer for " + entity);
    }

    public AvatarRenderer<?> getRenderer(AvatarRenderState state) {
        return avatarRenderer(state.skin);
    }

    private AvatarRenderer<AbstractClientPlayer> avatarRenderer(PlayerSkin skin) {
        return skin.model() == PlayerModelType.SLIM ? slimRenderer : wideRenderer;
    }
}
