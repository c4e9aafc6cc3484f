/** Stand-in for Minecraft's client main class: one static instance with the client's plain state. */
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;
import net.bettercombat.api.MinecraftClient_BetterCombat;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.world.entity.Entity;

/** Better Combat adds MinecraftClient_BetterCombat to the client (stand-in: stubs' net.bettercombat.api). */
public class Minecraft implements MinecraftClient_BetterCombat {
    /**
     * Built with the class, so getInstance never gives null here, while Minecraft's instance is
     * set only when its client is constructed.
     */
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer player;
    public ClientLevel level;
    public Entity cameraEntity;
    public boolean pause;
    public Options options = new Options();
    public MouseHandler mouseHandler = new MouseHandler();
    public Gui gui = new Gui(this);
    public Font font = new Font();
    public Window window = new Window();
    public RenderTarget mainRenderTarget = new RenderTarget(854, 480);
    public DeltaTracker deltaTracker = new DeltaTracker();
    public TextureManager textureManager = new TextureManager();
    public EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    public GameRenderer gameRenderer = new GameRenderer(this);
    /** Better Combat's: whether the local player's weapon swing is playing. */
    public boolean weaponSwingInProgress;

    @Override
    public boolean isWeaponSwingInProgress() {
        return weaponSwingInProgress;
    }

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public Entity getCameraEntity() {
        return cameraEntity;
    }

    public boolean isPaused() {
        return pause;
    }

    public ClientPacketListener getConnection() {
        return player == null ? null : player.connection;
    }

    /** Runs the task now: the stand-in client has a single thread. */
    public void execute(Runnable task) {
        // Minecraft's own execute queues the task when called off the render thread or inside a
        // running task; here it never waits.
        task.run();
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public Window getWindow() {
        return window;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public DeltaTracker getDeltaTracker() {
        return deltaTracker;
    }
}
