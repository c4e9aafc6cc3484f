package dev.melmelin.rpganimation.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.melmelin.rpganimation.ContextPayload;
import dev.melmelin.rpganimation.FinishPayload;
import dev.melmelin.rpganimation.PreviewPayload;
import dev.melmelin.rpganimation.SequencePayload;
import dev.melmelin.rpganimation.animation.ContextClip;
import dev.melmelin.rpganimation.mixin.ClientInputAccessor;

import java.util.List;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.phys.Vec2;
import net.neoforged.fml.loading.GameHost;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3f;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.function.Executable;

/** The client half of jobs 2 and 3: the intro's view, overlay, input and hands; preview and skip. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class IntroClientTest {
    private static final GameHost HOST = GameHost.get();
    private static final Minecraft MC = HOST.minecraft;

    /** A first-person frame; the translation of each arm drawn in the hand pass. */
    private static List<Vector3f> hands() {
        MC.gameRenderer.render(MC.deltaTracker, true);
        return MC.gameRenderer.submitNodeStorage.modelParts.stream()
                .map(p -> p.pose().getTranslation(new Vector3f())).toList();
    }

    private static CustomPacketPayload lastReceived() {
        return PacketDistributor.received(MC.player.getUUID()).getLast();
    }

    @Test
    @Order(1)
    void loginIntroTakesViewOverlayInputAndHandsThenStartsBrush() {
        HOST.join("Sleeper");
        LocalPlayer local = MC.player;
        MC.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        HOST.tick(41);
        assertTrue(IntroController.active());
        assertEquals(CameraType.FIRST_PERSON, MC.options.getCameraType());

        // Lying down: the eye near the ground, the view pitched and rolled, the vanilla hands hidden.
        assertEquals(List.of(), hands());
        assertTrue(MC.gameRenderer.getMainCamera().position().y < local.getY() + 0.5);
        var angles = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(0, 0, 0));
        assertTrue(angles.getPitch() > 20 && angles.getRoll() < -5);

        // Darkness over the whole screen, the eyelids from the blank texture, the skip hint.
        GuiGraphicsExtractor gui = new GuiGraphicsExtractor(427, 240);
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(gui, MC.deltaTracker));
        assertEquals(new GuiGraphicsExtractor.Element("fill", 0, 0, 427, 240, 0xFF000000), gui.elements.getFirst());
        assertTrue(gui.elements.stream().anyMatch(e -> e.kind().equals("blit rpg_animation:textures/gui/eyelid.png")));
        assertTrue(gui.elements.getLast().kind().startsWith("text "));
        assertTrue(IntroController.class.getResource("/assets/rpg_animation/textures/gui/eyelid.png") != null);

        local.input.keyPresses = new Input(true, false, false, false, true, false, true);
        ((ClientInputAccessor) local.input).rpgAnimation$setMoveVector(new Vec2(0, 1));
        NeoForge.EVENT_BUS.post(new MovementInputUpdateEvent(local, local.input));
        assertEquals(Input.EMPTY, local.input.keyPresses);
        assertEquals(Vec2.ZERO, local.input.getMoveVector());

        // The main arm rubs the eyes close to the face; later the hands come back up from below.
        HOST.tick(15);
        List<Vector3f> rub = hands();
        assertTrue(rub.size() == 1 && rub.getFirst().z > -0.4, rub.toString());
        HOST.tick(45);
        assertEquals(List.of(), hands());
        HOST.tick(26);
        List<Vector3f> lowered = hands();
        assertTrue(lowered.size() == 1 && lowered.getFirst().y < -1 && lowered.getFirst().z < -0.7, lowered.toString());

        // 96 ticks in place: the view is given back and the brush clip follows.
        HOST.tick(9);
        assertFalse(IntroController.active());
        assertEquals(CameraType.THIRD_PERSON_BACK, MC.options.getCameraType());
        assertEquals(ContextClip.BRUSH.ordinal(), assertInstanceOf(ContextPayload.class, lastReceived()).kind());
    }

    @Test
    @Order(2)
    void previewStartsTheIntroAndKeyOrCommandSkipsIt() throws Throwable {
        for (Executable skip : List.<Executable>of(
                () -> NeoForge.EVENT_BUS.post(new InputEvent.Key(32, 1)),
                () -> NeoForge.EVENT_BUS.post(new InputEvent.Key(256, 1)),
                () -> HOST.clientCommand("rpganimation skip"))) {
            HOST.tick(200);
            MC.options.setCameraType(CameraType.FIRST_PERSON);
            HOST.clientCommand("rpganimation preview");
            assertInstanceOf(PreviewPayload.class, ClientPacketDistributor.SENT.getLast());
            HOST.tick();
            assertTrue(IntroController.active());
            // A released escape and another key's press leave it running.
            NeoForge.EVENT_BUS.post(new InputEvent.Key(256, 0));
            NeoForge.EVENT_BUS.post(new InputEvent.Key(44, 1));
            assertTrue(IntroController.active());
            skip.execute();
            assertFalse(IntroController.active());
            assertInstanceOf(FinishPayload.class, ClientPacketDistributor.SENT.getLast());
            // Skipped early: the server ends its intro without the brush clip.
            assertFalse(assertInstanceOf(SequencePayload.class, lastReceived()).start());
            // The hands still ease back up from below after the server's end has come.
            assertTrue(hands().getFirst().y < -1.5F);
        }
    }
}
