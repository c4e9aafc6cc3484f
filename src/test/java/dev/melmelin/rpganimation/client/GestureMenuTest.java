/*
 * Opens the gesture menu through its client command and checks which buttons are active under
 * client and server switches and reduced motion. It also checks that pressing a gesture button
 * closes the screen, sends the gesture command, and gets a ContextPayload for it back from the
 * server. The switches it changes are put back in finally.
 */
package dev.melmelin.rpganimation.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import dev.melmelin.rpganimation.ContextPayload;
import dev.melmelin.rpganimation.ServerConfig;
import dev.melmelin.rpganimation.animation.ContextClip;

import java.util.List;

import net.minecraft.client.gui.components.Button;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.GameHost;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/** Job 10, the client half: the gesture menu opened by its client command. */
class GestureMenuTest {
    private static final GameHost HOST = GameHost.get();

    /**
     * assertInstanceOf fails unless the open screen is a GestureMenu, and the cast fails on any
     * child that is not a Button.
     */
    private static List<Button> open() throws Exception {
        HOST.clientCommand("rpganimation menu");
        return assertInstanceOf(GestureMenu.class, HOST.minecraft.gui.screen()).children().stream()
                .map(Button.class::cast).toList();
    }

    @Test
    void menuShowsSevenGesturesAndAButtonRunsTheGestureOnTheServer() throws Exception {
        ServerPlayer player = HOST.join("Waver");
        ClientConfig.CONTEXT.get(ContextClip.NOD).set(false);
        ServerConfig.GESTURES.get(ContextClip.BOW).set(false);
        try {
            List<Button> buttons = open();
            // Eight buttons, with close last. Two gesture buttons are inactive while the NOD
            // client switch and the BOW server switch are off.
            assertEquals(List.of(true, false, false, true, true, true, true, true),
                    buttons.stream().map(b -> b.active).toList());
            buttons.getFirst().onPress();
            assertNull(HOST.minecraft.gui.screen());
            // The first button is wave; pressing it sends the command text.
            assertEquals(List.of("rpganimation gesture wave"), HOST.minecraft.player.connection.sentCommands);
            ContextPayload payload = assertInstanceOf(ContextPayload.class,
                    PacketDistributor.received(player.getUUID()).getLast());
            // The server answers the command with a ContextPayload whose kind is WAVE's ordinal.
            assertEquals(ContextClip.WAVE.ordinal(), payload.kind());

            // Reduced motion leaves every gesture button inactive; close still closes.
            ClientConfig.REDUCED_MOTION.set(true);
            buttons = open();
            assertEquals(List.of(false, false, false, false, false, false, false, true),
                    buttons.stream().map(b -> b.active).toList());
            buttons.getLast().onPress();
            assertNull(HOST.minecraft.gui.screen());
        } finally {
            ClientConfig.CONTEXT.get(ContextClip.NOD).set(true);
            ServerConfig.GESTURES.get(ContextClip.BOW).set(true);
            ClientConfig.REDUCED_MOTION.set(false);
        }
    }
}
