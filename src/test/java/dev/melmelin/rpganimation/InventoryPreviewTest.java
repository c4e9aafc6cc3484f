/*
 * Tests sharing a snapshot of an open container screen between players. The local client captures
 * its render target while a container screen is open and sends an InventoryPreviewRequest. The
 * server relays it as InventoryPreviewPayload to subscribed players in range, keeping to a cadence
 * and a per-second byte budget. The viewer turns the pixels into a DynamicTexture drawn on the
 * sharer's avatar. Each pixel takes two bytes, and payloads use special widths such as 0 to clear
 * a preview. The static block turns sharing on and subscribes REMOTE before any test runs.
 */
package dev.melmelin.rpganimation;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import dev.melmelin.rpganimation.animation.InventoryPreview;
import dev.melmelin.rpganimation.client.ClientConfig;

import io.netty.buffer.Unpooled;

import java.util.Arrays;
import java.util.List;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.InventoryMenu;
import net.neoforged.fml.loading.GameHost;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/** Job 13, inventory preview sharing: capture, relay within the limits, and the viewer's panel. */
class InventoryPreviewTest {
    private static final GameHost HOST = GameHost.get();
    private static final List<ServerPlayer> PLAYERS = TestPlayers.localAndRemote();
    /**
     * LOCAL is the local client's player and REMOTE stands two blocks away; both have already
     * finished their intros.
     */
    private static final ServerPlayer LOCAL = PLAYERS.get(0), REMOTE = PLAYERS.get(1);

    static {
        ClientConfig.SHARE_INVENTORY_PREVIEW.set(true);
        // REMOTE's subscription is what makes it a recipient of LOCAL's previews.
        HOST.sendToServer(REMOTE, new SubscriptionRequest(0, true, true, true, true, 24));
    }

    private static <T> T last(List<?> list, Class<T> type) {
        // Reducing to the right-hand element yields the last match; orElseThrow fails the test
        // when there is none.
        return list.stream().filter(type::isInstance).map(type::cast).reduce((a, b) -> b).orElseThrow();
    }

    /** The image payloads about the sharer that the viewer got. */
    private static List<InventoryPreviewPayload> images(ServerPlayer viewer, ServerPlayer sharer) {
        return PacketDistributor.received(viewer.getUUID()).stream()
                .filter(p -> p instanceof InventoryPreviewPayload i && i.player().equals(sharer.getUUID()))
                .map(p -> (InventoryPreviewPayload) p).toList();
    }

    @Test
    void openContainerIsCapturedRelayedKeptAliveClearedAndARemoteOneIsDrawn() {
        // Filling the render target with one value lets the captured pixels be checked after
        // encoding.
        Arrays.fill(HOST.minecraft.mainRenderTarget.pixels, 0xFF0000FF);
        HOST.minecraft.gui.setScreen(new AbstractContainerScreen<>(new InventoryMenu(), Component.literal("Chest")) {});
        HOST.tick(5);
        // The policy payload that LOCAL receives holds true, 96 and 40; the 96 matches the capture
        // size checked below.
        assertEquals(new PreviewPolicyPayload(true, 96, 40),
                last(PacketDistributor.received(LOCAL.getUUID()), PreviewPolicyPayload.class));
        HOST.minecraft.gameRenderer.render(HOST.minecraft.deltaTracker, true);
        InventoryPreviewRequest sent = last(ClientPacketDistributor.SENT, InventoryPreviewRequest.class);
        // The 176 by 166 container window, scaled into 96 by 96.
        assertEquals(96 + "x" + 90, sent.width() + "x" + sent.height());
        HOST.tick(5);
        InventoryPreviewPayload relayed = images(REMOTE, LOCAL).getLast();
        assertArrayEquals(sent.pixels(), relayed.pixels());
        // The first two bytes are read as one big-endian 16-bit value, and decoding it must give
        // back the fill value.
        assertEquals(0xFF0000FF, InventoryPreview.decode((relayed.pixels()[0] & 0xFF) << 8 | relayed.pixels()[1] & 0xFF),
                "the viewer sees the red window red");
        HOST.tick(20);
        // After 20 more ticks with the screen still open, the newest relayed payload has width -1
        // instead of an image.
        assertEquals(-1, images(REMOTE, LOCAL).getLast().width());
        HOST.minecraft.gui.setScreen(null);
        HOST.tick();
        // Closing the screen sends a request of width 0, and the viewer then receives a payload of
        // width 0.
        assertEquals(0, last(ClientPacketDistributor.SENT, InventoryPreviewRequest.class).width());
        assertEquals(0, images(REMOTE, LOCAL).getLast().width());

        // REMOTE now acts as the sharer, so the local client draws REMOTE's preview.
        HOST.sendToServer(REMOTE, new ActivityRequest(2, 0));
        // A 2 by 1 image of two pixels at two bytes each; the checks below show the viewer turns
        // them into opaque ARGB.
        HOST.sendToServer(REMOTE, new InventoryPreviewRequest(1, 2, 1, new byte[] {(byte) 0xF8, 0, 0, 0x1F}));
        HOST.tick(5);
        Identifier id = Identifier.fromNamespaceAndPath("rpg_animation", "inventory_preview/" + REMOTE.getUUID());
        DynamicTexture texture = HOST.minecraft.getTextureManager().getTexture(id);
        assertEquals(0xFFFF0000, texture.getPixels().getPixel(0, 0), "red, as ARGB");
        assertEquals(0xFF0000FF, texture.getPixels().getPixel(1, 0), "blue, as ARGB");
        // Rendering REMOTE's avatar submits custom geometry bound to the preview texture.
        SubmitNodeStorage drawn = HOST.render(TestPlayers.avatar(REMOTE), 0.0F);
        assertEquals(id, drawn.customGeometry.getFirst().type().texture());
        assertEquals(8, drawn.customGeometry.getFirst().vertices().size(), "a quad on each side");
    }

    private static InventoryPreviewRequest decode(int revision, int width, int height, int length, int bytes) {
        // Writes the four varints the codec reads (revision, width, height, byte length) and then
        // the given number of bytes; the codec must consume the whole buffer.
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        buffer.writeVarInt(revision).writeVarInt(width).writeVarInt(height).writeVarInt(length).writeBytes(new byte[bytes]);
        InventoryPreviewRequest request = InventoryPreviewRequest.CODEC.decode(buffer);
        assertEquals(0, buffer.readableBytes());
        return request;
    }

    @Test
    void requestDecodingRefusesBadSizesAndDropsPixelsOverFourMegabytesASecond() {
        // Each of these is refused: a negative revision, a width of 129, a length of 6 for two
        // pixels, and fewer bytes than declared. A 2 by 1 image with 4 bytes is the valid shape.
        assertThrows(IllegalArgumentException.class, () -> decode(-1, 2, 1, 4, 4));
        assertThrows(IllegalArgumentException.class, () -> decode(0, 129, 1, 258, 258));
        assertThrows(IllegalArgumentException.class, () -> decode(0, 2, 1, 6, 6));
        assertThrows(IllegalArgumentException.class, () -> decode(0, 2, 1, 4, 3));
        InventoryPreviewRequest request;
        int count = 0;
        // A 128 by 96 image is 24576 bytes. 400 decodes would add up to 9,830,400 bytes, well over
        // four megabytes, so the loop must stop early when the codec drops the pixels.
        do request = decode(7, 128, 96, 24576, 24576); while (request.width() == 128 && ++count < 400);
        // A dropped request comes back with width -2, height 0 and no pixels.
        assertEquals("-2x0 0", request.width() + "x" + request.height() + " " + request.pixels().length);
        // The budget is the decoder's for the whole second: the other tests wait for the next one.
        for (long second = System.nanoTime() / 1_000_000_000L; second == System.nanoTime() / 1_000_000_000L; )
            Thread.onSpinWait();
    }

    @Test
    void relayKeepsToTheCadenceTheByteBudgetAndTheRange() {
        ServerPlayer sharer = HOST.join("Sharer");
        HOST.sendToServer(sharer, new SubscriptionRequest(0, false, false, false, true, 24));
        // The sharer subscribes too. A budget of 32768 bytes covers one 96 * 96 * 2 = 18432-byte
        // image but not two.
        ServerConfig.PREVIEW_BYTES.set(32768);
        HOST.tick(5);
        while (HOST.server.getTickCount() % 20 != 1) HOST.tick();
        for (int i = 1; i <= 3; i++) {
            byte[] pixels = new byte[96 * 96 * 2];
            Arrays.fill(pixels, (byte) i);
            HOST.sendToServer(sharer, new InventoryPreviewRequest(i, 96, 96, pixels));
        }
        HOST.tick(5);
        // LOCAL's newest copy has fill value 2, so the second request was relayed to it.
        assertEquals(2, images(LOCAL, sharer).getLast().pixels()[0], "the third in a row waits its turn");
        assertEquals(List.of(), images(REMOTE, sharer), "two images are over the budget of one second");
        HOST.tick(15);
        // Fifteen more ticks reach the next 20-tick window, and REMOTE then receives image 2.
        assertEquals(2, images(REMOTE, sharer).getLast().pixels()[0]);
        // Restores the budget for later tests on the same host.
        ServerConfig.PREVIEW_BYTES.set(262144);

        // Twenty-five blocks along x from the sharer puts REMOTE out of range. After five ticks it
        // is moved back to x 4, where the other tests expect it.
        REMOTE.setPos(sharer.getX() + 25, 64, 0.5);
        HOST.tick(5);
        REMOTE.setPos(4, 64, 0.5);
        assertEquals(0, images(REMOTE, sharer).getLast().width(), "out of range is cleared");
    }
}
