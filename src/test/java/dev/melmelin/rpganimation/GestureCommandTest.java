/*
 * Runs the gesture command on the host server and checks both its reply and the context payloads
 * it sends. The run helper turns the command's failures into strings, so an empty list means the
 * gesture started. The clips helper narrows one recipient's received packets to the context
 * payloads about one actor. Tests turn shared ServerConfig switches off, and the AfterEach hook
 * turns them back on so later tests on the same host see them enabled.
 */
package dev.melmelin.rpganimation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import dev.melmelin.rpganimation.animation.ContextClip;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.loading.GameHost;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 10 on the server: `/rpganimation gesture <clip>`, and the switches it reads (job 18). */
class GestureCommandTest {
    private static final GameHost HOST = GameHost.get();
    /**
     * VIEWER joins when the class loads, so it is already present as an onlooker for every player
     * joined later.
     */
    private static final ServerPlayer VIEWER = HOST.join("Viewer");

    @AfterEach
    void restore() {
        // Both switches this class changes are reset, because the config values are static and
        // outlive each test.
        ServerConfig.CONTEXT.set(true);
        ServerConfig.GESTURES.get(ContextClip.WAVE).set(true);
    }

    private static List<String> run(ServerPlayer p, String clip) {
        return HOST.command(p, "rpganimation gesture " + clip).failures.stream().map(Component::getString).toList();
    }

    private static List<ContextPayload> clips(ServerPlayer to, ServerPlayer actor) {
        // Keeps only context payloads whose player is the actor, in the order received, so clips
        // of other players sent to the same recipient are ignored.
        return PacketDistributor.received(to.getUUID()).stream().filter(x -> x instanceof ContextPayload c
                && c.player().equals(actor.getUUID())).map(ContextPayload.class::cast).toList();
    }

    @Test
    void gestureStartsTheClipForSelfAndViewers() {
        ServerPlayer waver = HOST.join("Waver");
        assertEquals(List.of(), run(waver, "wave"));
        // The expected record carries the clip's ordinal as its kind and true as its active flag;
        // the same record must reach both the waver and the viewer.
        var wave = new ContextPayload(waver.getUUID(), ContextClip.WAVE.ordinal(), 0, 0, true, 0.5, 64, 0.5);
        assertEquals(List.of(wave), clips(waver, waver));
        assertEquals(List.of(wave), clips(VIEWER, waver));

        // "inspect" plays the inspection that suits the held item.
        ServerPlayer swordsman = HOST.join("Swordsman");
        // A freshly registered item tagged as a sword lets inspect choose the sword clip from the
        // held main-hand stack.
        Item sword = Items.register("test_sword", new Item());
        sword.tags.add(ItemTags.SWORDS);
        swordsman.hands.put(InteractionHand.MAIN_HAND, new ItemStack(sword, 1));
        assertEquals(List.of(), run(swordsman, "inspect"));
        // Only the newest payload is checked, since the list may hold earlier ones.
        assertEquals(ContextClip.INSPECT_SWORD.ordinal(), clips(swordsman, swordsman).getLast().kind());
    }

    @Test
    void gestureFailsAsUnavailableWhenItCannotStart() {
        ServerPlayer p = HOST.join("Refused");
        List<String> unavailable = List.of("rpg_animation.gesture.unavailable");
        // This player holds nothing, so inspect already fails before any switch is changed.
        assertEquals(unavailable, run(p, "inspect"));
        ServerConfig.GESTURES.get(ContextClip.WAVE).set(false);
        assertEquals(unavailable, run(p, "wave"));
        // With the context switch off, nod fails too, although its own gesture entry was never
        // changed.
        ServerConfig.CONTEXT.set(false);
        assertEquals(unavailable, run(p, "nod"));
        // None of the three refusals may send a payload or leave the player marked active.
        assertEquals(List.of(), clips(p, p));
        assertFalse(ContextAnimationServer.active(p));
    }
}
