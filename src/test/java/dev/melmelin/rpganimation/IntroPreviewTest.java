package dev.melmelin.rpganimation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.melmelin.rpganimation.client.IntroController;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.GameHost;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.junit.jupiter.api.Test;

/**
 * Job 3's server rule, asked through the local client's `/rpganimation preview`: the intro starts only when the player
 * is eligible, at most once per 200 ticks. (Skipping and the brush after a full run are in client.IntroClientTest.)
 */
class IntroPreviewTest {
    private static final GameHost HOST = GameHost.get();

    private static void preview() throws Exception {
        HOST.clientCommand("rpganimation preview");
        assertEquals(PreviewPayload.INSTANCE, ClientPacketDistributor.SENT.getLast());
    }

    @Test
    void previewStartsTheIntroOnlyWhenEligibleAndAtMostOncePer200Ticks() throws Exception {
        ServerPlayer me = HOST.join("Me");
        // The login intro started at tick 40 and holds previews back until tick 240.
        HOST.tick(239);
        preview();
        assertFalse(IntroServer.isRunning(me));
        HOST.tick();
        // Airborne: nothing starts, yet the request takes the next 200 ticks.
        me.onGround = false;
        preview();
        assertFalse(IntroServer.isRunning(me));
        me.onGround = true;
        HOST.tick(199);
        preview();
        assertFalse(IntroServer.isRunning(me));
        HOST.tick();
        preview();
        assertTrue(IntroServer.isRunning(me));
        HOST.tick();
        assertTrue(IntroController.active());
    }
}
