/** Stand-in for Minecraft's GameRenderer: extracts each frame's render state and draws the first-person hands. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.state.GameRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.PlayerRenderState;
import net.neoforged.fml.loading.GameHost;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.joml.Quaternionf;

public class GameRenderer {
    private final Minecraft minecraft;
    private final RenderTarget mainRenderTarget;
    private final Camera mainCamera = new Camera();
    private final FirstPersonHandsAndItemsRenderer firstPersonHandsAndItemsRenderer;
    private final GameRenderState gameRenderState = new GameRenderState();
    public final SubmitNodeStorage submitNodeStorage = new SubmitNodeStorage();

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
        mainRenderTarget = minecraft.mainRenderTarget;
        firstPersonHandsAndItemsRenderer = new FirstPersonHandsAndItemsRenderer(minecraft);
        minecraft.getEntityRenderDispatcher().camera = mainCamera;
    }

    public void tick() {
        firstPersonHandsAndItemsRenderer.tick();
    }

    public Camera getMainCamera() {
        return mainCamera;
    }

    public GameRenderState gameRenderState() {
        return gameRenderState;
    }

    /** Draws one frame: places the camera, extracts its state and submits the first-person hands. */
    public void render(DeltaTracker deltaTracker, boolean advanceGameTime) {
        float partialTick = mainCamera.getCameraEntityPartialTicks(deltaTracker);
        submitNodeStorage.clear();
        mainCamera.alignWithEntity(partialTick);
        CameraRenderState camera = gameRenderState.levelRenderState.cameraRenderState;
        camera.pos = mainCamera.position();
        camera.cameraEntityPartialTicks = partialTick;
        camera.viewRotationMatrix.rotation(mainCamera.rotation().conjugate(new Quaternionf()));
        gameRenderState.optionsRenderState.cameraType = minecraft.options.getCameraType();
        // The local player's avatar is extracted as for the level; the first-person hands read it.
        gameRenderState.levelRenderState.playerRenderState.avatarRenderState =
            minecraft.player == null ? null : GameHost.get().extract(minecraft.player, partialTick);
        // Only the camera type is checked; Minecraft also skips the hands while the HUD is hidden,
        // the camera entity sleeps or the player spectates.
        if (minecraft.player != null && minecraft.options.getCameraType().isFirstPerson())
            renderItemInHand(partialTick);
        // The open screen is drawn over the level; NeoForge's event follows its drawing.
        if (minecraft.gui.screen() != null)
            NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(minecraft.gui.screen()));
    }

    private void renderItemInHand(float partialTick) {
        PlayerRenderState player = gameRenderState.levelRenderState.playerRenderState;
        player.firstPersonHandsAndItems.oldMainHandHeight = firstPersonHandsAndItemsRenderer.oMainHandHeight;
        player.firstPersonHandsAndItems.mainHandHeight = firstPersonHandsAndItemsRenderer.mainHandHeight;
        firstPersonHandsAndItemsRenderer.submitHandsWithItems(partialTick, new PoseStack(), submitNodeStorage, player,
            player.firstPersonHandsAndItems);
    }
}
