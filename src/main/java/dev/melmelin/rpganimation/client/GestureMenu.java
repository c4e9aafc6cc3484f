/*
 * Client screen offering seven gestures as a two-column grid of buttons. The client command
 * "rpganimation menu" opens it. Clicking a gesture sends the server command "rpganimation gesture
 * <name>" and closes the screen. A button is enabled only when both the client and server configs
 * allow that gesture and reduced motion is off. The screen does not pause the game.
 */
package dev.melmelin.rpganimation.client;

import dev.melmelin.rpganimation.ServerConfig;
import dev.melmelin.rpganimation.animation.ContextClip;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;

@EventBusSubscriber(modid = "rpg_animation", value = Dist.CLIENT)
public final class GestureMenu extends Screen {
    private static final ContextClip[] CHOICES = {
            ContextClip.WAVE, ContextClip.NOD, ContextClip.BOW, ContextClip.BECKON,
            ContextClip.POINT, ContextClip.THANKS, ContextClip.CAMPFIRE_REST
    };

    public GestureMenu() { super(Component.translatable("rpg_animation.emotes")); }

    @SubscribeEvent
    public static void commands(RegisterClientCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("rpganimation").then(Commands.literal("menu").executes(ctx -> {
            // The screen change is scheduled on the client thread rather than made inside command
            // execution.
            Minecraft.getInstance().execute(() -> Minecraft.getInstance().gui.setScreen(new GestureMenu()));
            return 1;
        })));
    }

    @Override
    protected void init() {
        // Two 122-wide buttons with a 4 px gap span 248 pixels, so subtracting 124 centres the
        // grid.
        int left = width / 2 - 124;
        // Clamped at 30 so the title drawn above the grid stays on screen.
        int top = Math.max(30, height / 2 - 70);
        for (int i = 0; i < CHOICES.length; i++) {
            ContextClip choice = CHOICES[i];
            // The translation key and the command argument both come from the enum name lowercased
            // with `Locale.ROOT`, so the text does not change with the user's locale.
            var button = Button.builder(Component.translatable("rpg_animation.emote." + choice.name().toLowerCase(Locale.ROOT)), ignored -> {
                        if (minecraft.player != null) minecraft.player.connection.sendCommand("rpganimation gesture " + choice.name().toLowerCase(Locale.ROOT));
                        onClose();
                    }).bounds(left + (i % 2) * 126, top + (i / 2) * 26, 122, 22).build();
            button.active = ClientConfig.CONTEXT.get(choice).get() && !ClientConfig.REDUCED_MOTION.get() && ServerConfig.GESTURES.get(choice).get();
            addRenderableWidget(button);
        }
        addRenderableWidget(Button.builder(Component.translatable("rpg_animation.emote.close"), ignored -> onClose()).bounds(left, top + 110, 248, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        // The title is centred horizontally, 23 pixels above the grid top, and never higher than y
        // = 12.
        graphics.text(font, title, (width - font.width(title)) / 2, Math.max(12, height / 2 - 93), 0xFFFFFFFF);
    }

    @Override public boolean isPauseScreen() { return false; }
}
