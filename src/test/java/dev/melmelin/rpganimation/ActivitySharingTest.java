/*
 * Drives a local client and a remote player through one shared game host to check activity sharing
 * end to end. Screens opened on the client produce ActivityRequest packets, the server relays them
 * to viewers in ActivityBatchPayload batches, and a viewer draws a label, a pose and a tab-list
 * suffix. The helpers read sent packets from ClientPacketDistributor.SENT and received ones from
 * PacketDistributor.received, and keep only the latest match, so earlier traffic does not disturb
 * an assertion once a newer update has arrived.
 */
package dev.melmelin.rpganimation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import dev.melmelin.rpganimation.client.ClientConfig;

import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.client.gui.components.PlayerTabOverlay;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.InventoryMenu;
import net.neoforged.fml.loading.GameHost;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 12, activity sharing: what the local client reports, how the server lists it, what a viewer shows. */
class ActivitySharingTest {
    private static final GameHost HOST = GameHost.get();
    private static final List<ServerPlayer> PLAYERS = TestPlayers.localAndRemote();
    /**
     * PLAYERS lists the local player first and the remote one second, and the tests rely on that
     * order.
     */
    private static final ServerPlayer LOCAL = PLAYERS.get(0), REMOTE = PLAYERS.get(1);

    @AfterEach
    void close() {
        // Clears the open screen so that a chat or container left by one test does not decide the
        // activity reported in the next.
        HOST.minecraft.gui.setScreen(null);
    }

    private static ActivityRequest sent() {
        // reduce keeps the last element, so this is the newest ActivityRequest; orElseThrow fails
        // the test if none was sent.
        return (ActivityRequest) ClientPacketDistributor.SENT.stream().filter(p -> p instanceof ActivityRequest)
                .reduce((a, b) -> b).orElseThrow();
    }

    /** The last update about the actor in the batches the viewer got, as kind/intensity. */
    private static String shown(ServerPlayer viewer, ServerPlayer actor) {
        // Stays null when no batch mentioned the actor.
        String last = null;
        for (CustomPacketPayload p : PacketDistributor.received(viewer.getUUID()))
            if (p instanceof ActivityBatchPayload batch)
                for (ActivityPayload update : batch.updates())
                    if (update.player().equals(actor.getUUID())) last = update.kind() + "/" + update.intensity();
        return last;
    }

    @Test
    void typingGoesUpAndARemoteBrowserIsPosedLabelledAndListedInTab() {
        ChatScreen chat = new ChatScreen("hello");
        HOST.minecraft.gui.setScreen(chat);
        NeoForge.EVENT_BUS.post(new ScreenEvent.CharacterTyped.Pre(chat));
        HOST.tick(10);
        // Typing in an open chat sends the subscription with range 24, then reports kind 1 at
        // intensity 2.
        assertTrue(ClientPacketDistributor.SENT.contains(new SubscriptionRequest(1, true, true, true, false, 24)));
        assertEquals(new ActivityRequest(1, 2), sent());
        // The local player's own update has to come back from the server, so the whole round trip
        // is checked, not just the send.
        assertEquals("1/2", shown(LOCAL, LOCAL));

        HOST.sendToServer(REMOTE, new ActivityRequest(2, 3));
        HOST.tick(15);
        assertEquals("2/3", shown(LOCAL, REMOTE));
        AbstractClientPlayer avatar = TestPlayers.avatar(REMOTE);
        SubmitNodeStorage drawn = HOST.render(avatar, 0.0F);
        assertEquals("rpg_animation.activity.browsing", drawn.texts.getFirst().text().text());
        var model = HOST.minecraft.getEntityRenderDispatcher().getRenderer(HOST.extract(avatar, 0.0F)).getModel();
        // The right arm is raised forward and the head tilted down.
        assertTrue(model.rightArm.xRot < -0.8F && model.head.xRot > 0.2F, "reaching toward the panel");
        assertEquals("Remote [rpg_animation.activity.browsing]", new PlayerTabOverlay()
                .getNameForDisplay(new PlayerInfo(new GameProfile(REMOTE.getUUID(), "Remote"))).getString());
    }

    @Test
    void commandsCountOnlyWhenSharedContainersAreBrowsingAndIdleFollowsIdleSeconds() {
        // A command line, even one behind a leading space, reports kind 0 while SHARE_COMMANDS is
        // off and kind 1 once it is on.
        HOST.minecraft.gui.setScreen(new ChatScreen(" /tp 0 0 0"));
        HOST.tick(5);
        assertEquals(0, sent().kind());
        ClientConfig.SHARE_COMMANDS.set(true);
        HOST.tick(5);
        ClientConfig.SHARE_COMMANDS.set(false);
        assertEquals(1, sent().kind());
        HOST.minecraft.gui.setScreen(new AbstractContainerScreen<>(new InventoryMenu(), Component.literal("Chest")) {});
        HOST.tick(5);
        assertEquals(2, sent().kind());

        // At 30 idle seconds, 600 ticks (30 s at 20 ticks a second) is not yet idle; the one
        // further tick crosses the limit and kind 3 is sent.
        ClientConfig.IDLE_SECONDS.set(30);
        HOST.minecraft.gui.setScreen(null);
        HOST.tick(600);
        assertEquals(0, sent().kind());
        HOST.tick();
        ClientConfig.IDLE_SECONDS.set(300);
        assertEquals(3, sent().kind());
    }

    @Test
    void serverSendsIntensityOnlyInRangeListsTheRestForTabAndSplitsBatchesAt128() {
        ServerPlayer actor = HOST.join("Actor");
        // The viewer subscribes with range 16; the actor is then placed 20 blocks away.
        HOST.sendToServer(REMOTE, new SubscriptionRequest(0, true, true, false, false, 16));
        actor.setPos(REMOTE.getX() + 20, 64, 0.5);
        HOST.sendToServer(actor, new ActivityRequest(1, 2));
        HOST.tick(5);
        assertEquals("1/0", shown(REMOTE, actor), "out of the viewer's 16 blocks: tab only");
        actor.setPos(REMOTE.getX() + 10, 64, 0.5);
        // At 10 blocks the actor is inside the viewer's 16, but the server's range of 8 still
        // sends intensity 0.
        ServerConfig.ACTIVITY_RANGE.set(8);
        HOST.tick(20);
        assertEquals("1/0", shown(REMOTE, actor), "the server's range is tighter");
        ServerConfig.ACTIVITY_RANGE.set(24);
        HOST.tick(20);
        assertEquals("1/2", shown(REMOTE, actor));
        // The second flag, which is cleared here, is what keeps out-of-range actors listed for
        // tab.
        HOST.sendToServer(REMOTE, new SubscriptionRequest(0, true, false, false, false, 16));
        actor.setPos(REMOTE.getX() + 20, 64, 0.5);
        HOST.tick(5);
        assertEquals("0/0", shown(REMOTE, actor), "without tab, out of range is dropped");

        // 129 players each send one update in the same ticks, one more than a batch holds.
        List<ServerPlayer> crowd = IntStream.range(0, 129).mapToObj(i -> HOST.join("P" + i)).toList();
        List<CustomPacketPayload> received = PacketDistributor.received(REMOTE.getUUID());
        // Only packets that arrive after this index are counted, so the earlier batches are
        // ignored.
        int before = received.size();
        crowd.forEach(p -> HOST.sendToServer(p, new ActivityRequest(3, 0)));
        HOST.tick(5);
        assertEquals(List.of(128, 1), received.subList(before, received.size()).stream()
                .filter(p -> p instanceof ActivityBatchPayload).map(p -> ((ActivityBatchPayload) p).updates().size()).toList());
    }
}
