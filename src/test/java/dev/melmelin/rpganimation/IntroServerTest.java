/*
 * Drives the server side of the first-login intro and inspects the packets each player receives.
 * mark records how many payloads a player has received so far. about returns only the later ones
 * that concern a chosen actor, so each test measures just what followed a chosen moment. The intro
 * starts 40 ticks after a join. The tests let it run out, end it by movement, damage, logout or
 * dimension change, or join a late viewer, then compare the observer and sequence payloads that
 * close it.
 */
package dev.melmelin.rpganimation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.melmelin.rpganimation.animation.ContextClip;

import java.util.List;
import java.util.Set;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.neoforged.fml.loading.GameHost;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/** Job 2 on the server: the first-login intro of a remote player, its ends, late viewers and the kept seen flag. */
class IntroServerTest {
    /**
     * All tests advance the same server, so each joins its own players and counts from marks
     * rather than from absolute positions in the lists.
     */
    private static final GameHost HOST = GameHost.get();
    /** The local client's player, joined first so that every player of the tests is a remote one it views. */
    private static final ServerPlayer VIEWER = HOST.join("Viewer");

    private static int mark(ServerPlayer p) {
        // The count serves as the start index that about uses to skip older packets.
        return PacketDistributor.received(p.getUUID()).size();
    }

    private static List<CustomPacketPayload> about(ServerPlayer p, int from) {
        return about(p, p, from);
    }

    /** What the recipient got since the mark about the actor: sequence payloads (only ever its own), observer and context payloads. */
    private static List<CustomPacketPayload> about(ServerPlayer to, ServerPlayer actor, int from) {
        List<CustomPacketPayload> all = PacketDistributor.received(to.getUUID());
        // Sequence payloads pass only when recipient and actor are the same object; observer and
        // context payloads must name the actor's UUID.
        return all.subList(from, all.size()).stream().filter(x -> x instanceof SequencePayload && to == actor
                || x instanceof ObserverPayload o && o.player().equals(actor.getUUID())
                || x instanceof ContextPayload c && c.player().equals(actor.getUUID())).toList();
    }

    @Test
    void introRunInPlaceEndsAfter96TicksWithTheBrushClip() {
        ServerPlayer actor = HOST.join("Actor");
        // The viewer is marked before the intro starts, so its slice also holds the observer
        // start.
        int seen = mark(VIEWER);
        HOST.tick(40);
        assertTrue(IntroServer.isRunning(actor));
        int from = mark(actor);
        // Ticks 1 to 95 of the run send nothing about the actor; the closing packets arrive on the
        // 96th tick.
        HOST.tick(95);
        assertEquals(List.of(), about(actor, from));
        HOST.tick();
        List<CustomPacketPayload> end = about(actor, from);
        // The actor's own closing order is observer off, then sequence off, then the brush context
        // clip as the third packet.
        assertEquals(List.of(new ObserverPayload(actor.getUUID(), 0, false), new SequencePayload(false)), end.subList(0, 2));
        ContextPayload brush = assertInstanceOf(ContextPayload.class, end.get(2));
        assertEquals(ContextClip.BRUSH.ordinal(), brush.kind());
        assertTrue(brush.active());
        // The viewer gets the observer start and end but no sequence payload, followed by the same
        // brush payload as the actor.
        assertEquals(List.of(new ObserverPayload(actor.getUUID(), 0, true), new ObserverPayload(actor.getUUID(), 0, false), brush),
                about(VIEWER, actor, seen));
    }

    @Test
    void movingDamageLogoutAndDimensionChangeEndTheIntroWithoutTheClip() {
        // Each of the four players ends its intro a different way; all join on the same tick, so
        // their intros start together.
        List<ServerPlayer> players = List.of(HOST.join("Mover"), HOST.join("Hurt"), HOST.join("Leaver"), HOST.join("Traveller"));
        HOST.tick(40);
        int[] from = players.stream().mapToInt(IntroServerTest::mark).toArray();
        // Changing the position is the movement that ends this player's intro.
        players.get(0).setPos(1.5, 64, 0.5);
        NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(players.get(1), new DamageSource(new DamageType("generic", Set.of()))));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(players.get(2)));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(players.get(3)));
        // After one tick each player has received only observer off and sequence off, with no
        // brush clip.
        HOST.tick();
        for (int i = 0; i < players.size(); i++) {
            ServerPlayer p = players.get(i);
            assertEquals(List.of(new ObserverPayload(p.getUUID(), 0, false), new SequencePayload(false)), about(p, from[i]), p.name);
        }
    }

    @Test
    void lateViewerGetsTheElapsedTicksAndTheSeenFlagSurvivesDeath() {
        ServerPlayer actor = HOST.join("Dreamer");
        // The late player joins 30 ticks into the running intro.
        HOST.tick(40 + 30);
        ServerPlayer late = HOST.join("Latecomer");
        // The late viewer's observer payload carries 30, the ticks already elapsed, in place of 0.
        assertTrue(PacketDistributor.received(late.getUUID()).contains(new ObserverPayload(actor.getUUID(), 30, true)));

        // Seventy more ticks bring the run to 100, past its 96-tick end.
        HOST.tick(70); // past the intro's end
        ServerPlayer reborn = HOST.respawn(actor);
        // The respawned player object still holds the seen flag as attachment data.
        assertTrue(reborn.getData(RpgAnimation.INTRO_SEEN));
        // Back on the ground and logged in again, it gets no second intro.
        reborn.setPos(0.5, 64, 0.5);
        reborn.onGround = true;
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(reborn));
        // Forty-one ticks cover the 40-tick delay after the new login, so an intro would already
        // be running if one had started.
        HOST.tick(41);
        assertFalse(IntroServer.isRunning(reborn));
    }
}
