/*
 * Exercises the server's automatic gestures and the ContextPolicy rules behind them, reading
 * ContextPayload packets back from each player's received list. The other gesture tests reuse
 * join: it spaces players 40 blocks apart along x, waits 40 ticks and finishes the intro. clip
 * maps the newest payload about an actor to its clip, or to null once a stop arrives. count
 * tallies only active starts of one clip, and until ticks the host until a clip appears or the
 * limit runs out. Switches changed in a test are set back in finally blocks.
 */
package dev.melmelin.rpganimation;

import static dev.melmelin.rpganimation.animation.ContextClip.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.melmelin.rpganimation.animation.ContextClip;
import dev.melmelin.rpganimation.animation.ContextPolicy;
import dev.melmelin.rpganimation.animation.PlaybackSnapshot;
import dev.melmelin.rpganimation.client.ContextAnimations;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.GameHost;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.common.ItemAbilities;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 9: automatic gestures from ContextAnimationServer, their stop rules, cooldowns and ContextPolicy. */
class ContextAnimationTest {
    private static final GameHost HOST = GameHost.get();
    private static int spot;
    /** The local client's player. */
    private static ServerPlayer me;

    @BeforeAll
    static void local() {
        me = join("Me");
    }

    /** A player who has had the first-login intro, standing on the ground away from the others. */
    static ServerPlayer join(String name) {
        ServerPlayer p = HOST.join(name);
        // spot is static and grows by 40 on each join, so the first player stands at x 40, the
        // next at x 80, and so on.
        p.setPos(spot += 40, 64, 0);
        HOST.tick(40);
        // The intro is finished after 40 ticks, followed by one more tick, so each player starts
        // its test out of the intro.
        IntroServer.finish(p);
        HOST.tick();
        return p;
    }

    /** The clip the viewer's client was last told the actor plays, or null when told it ended. */
    static ContextClip clip(ServerPlayer viewer, ServerPlayer actor) {
        ContextPayload last = null;
        for (var payload : PacketDistributor.received(viewer.getUUID()))
            if (payload instanceof ContextPayload c && c.player().equals(actor.getUUID())) last = c;
        return last == null || !last.active() ? null : ContextClip.values()[last.kind()];
    }

    static long count(ServerPlayer p, ContextClip clip) {
        // Counts only active payloads, so stops are ignored and each start counts once.
        return PacketDistributor.received(p.getUUID()).stream().filter(x -> x instanceof ContextPayload c
                && c.player().equals(p.getUUID()) && c.active() && c.kind() == clip.ordinal()).count();
    }

    /** Ticks until the player plays the clip, at most the given ticks; true when it does. */
    static boolean until(ServerPlayer p, ContextClip clip, int ticks) {
        // Stops ticking as soon as the clip is current, so no extra ticks pass after it starts;
        // the final check reports a clip that never came.
        for (int i = 0; i < ticks && clip(p, p) != clip; i++) HOST.tick();
        return clip(p, p) == clip;
    }

    /**
     * Posts a firework impact one block east of the player, with the given owner as the shooter,
     * so reactions to nearby hits can be tested without a real flight.
     */
    static void impact(ServerPlayer p, ServerPlayer owner) {
        FireworkRocketEntity rocket = new FireworkRocketEntity(p.level());
        rocket.owner = owner;
        rocket.setPos(p.getX() + 1, p.getY() + 1, 0);
        BlockPos at = p.blockPosition().offset(1, 0, 0);
        NeoForge.EVENT_BUS.post(new ProjectileImpactEvent(rocket, new BlockHitResult(Vec3.atCenterOf(at), Direction.UP, at, false)));
    }

    @Test
    void firePatAndPocketsReachSelfViewersAndTheClient() {
        ServerPlayer viewer = join("Viewer9");
        me.onFire = true;
        // Burning plays FIRE_PAT within 30 ticks, and putting the fire out ends it on the next
        // tick for the viewer too.
        assertTrue(until(me, FIRE_PAT, 30));
        assertEquals(FIRE_PAT, clip(viewer, me));
        assertEquals("fire_pat", ContextAnimations.localActionKey());
        me.onFire = false;
        HOST.tick();
        assertNull(clip(viewer, me));

        // The right-click-empty event from the client's player sends a PocketRequest, and the
        // server answers with POCKETS before any tick.
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickEmpty(Minecraft.getInstance().player, InteractionHand.MAIN_HAND));
        assertInstanceOf(PocketRequest.class, ClientPacketDistributor.SENT.getLast());
        assertEquals(POCKETS, clip(viewer, me));
    }

    @Test
    void stretchComesAfterQuietTicksAndEndsOnMoving() {
        ServerPlayer p = join("Idler");
        // An idle player starts STRETCH_SMALL within 845 ticks, and moving one block ends it on
        // the next tick.
        assertTrue(until(p, STRETCH_SMALL, 845));
        p.setPos(p.getX() + 1, p.getY(), 0);
        HOST.tick();
        assertNull(clip(p, p));
    }

    @Test
    void shakeFlinchAndBalanceFollowTheSurroundingsWithCooldownsAndSwitches() {
        ServerPlayer p = join("Swimmer");
        p.inWater = true;
        // 25 ticks in water followed by leaving it plays SHAKE within 10 ticks.
        HOST.tick(25);
        p.inWater = false;
        assertTrue(until(p, SHAKE, 10));

        // A hit nearby makes others flinch, not the shooter; a flinch outranks the shake.
        impact(p, p);
        // The player's own rocket leaves the shake running, while an ownerless rocket replaces it
        // with FLINCH.
        assertEquals(SHAKE, clip(p, p));
        impact(p, null);
        assertEquals(FLINCH, clip(p, p));
        // A hit 20 ticks after the first flinch adds no start, so the count stays at 1. One 40
        // ticks after it adds the second.
        HOST.tick(20);
        impact(p, null);
        assertEquals(1, count(p, FLINCH));
        HOST.tick(20);
        impact(p, null);
        assertEquals(2, count(p, FLINCH));
        HOST.tick(15);
        // A fall event with distance 2 plays BALANCE, 15 ticks after the last flinch.
        NeoForge.EVENT_BUS.post(new LivingFallEvent(p, 2));
        assertEquals(BALANCE, clip(p, p));

        HOST.tick(90);
        // With context gestures switched off, an ownerless hit after 90 quiet ticks adds no
        // flinch.
        ServerConfig.CONTEXT.set(false);
        try {
            impact(p, null);
            assertEquals(2, count(p, FLINCH));
        } finally {
            ServerConfig.CONTEXT.set(true);
        }
    }

    @Test
    void aNewlyHeldItemIsInspectedAndRecordedOnce() {
        ServerPlayer p = join("Finder");
        // The sword is tagged as a sword and gets INSPECT_SWORD; the untagged compass gets plain
        // INSPECT.
        Item sword = Items.register("iron_sword", new Item()), compass = Items.register("compass", new Item());
        sword.tags.add(ItemTags.SWORDS);
        p.hands.put(InteractionHand.MAIN_HAND, new ItemStack(sword, 1));
        assertTrue(until(p, INSPECT_SWORD, 25));
        // Swapping items ends the sword inspection on the next tick, before the new one starts.
        p.hands.put(InteractionHand.MAIN_HAND, new ItemStack(compass, 1));
        HOST.tick();
        assertNull(clip(p, p));
        assertTrue(until(p, INSPECT, 25));
        HOST.tick(60);
        // Holding the sword again adds no second INSPECT_SWORD, and the discoveries list holds
        // each item id once, in the order first held.
        p.hands.put(InteractionHand.MAIN_HAND, new ItemStack(sword, 1));
        HOST.tick(60);
        assertEquals(1, count(p, INSPECT_SWORD));
        assertEquals(List.of("minecraft:iron_sword", "minecraft:compass"), p.getData(RpgAnimation.DISCOVERIES));
        p.hands.clear();
    }

    @Test
    void aBiteTakesOverTheWaitAndAReelEndsIt() {
        ServerPlayer p = join("Angler");
        FishingRodItem rod = Items.register("fishing_rod", new FishingRodItem());
        rod.abilities.add(ItemAbilities.FISHING_ROD_CAST);
        p.hands.put(InteractionHand.MAIN_HAND, new ItemStack(rod, 1));
        // Casting plays FISH_CAST, and FISH_WAIT follows within 40 ticks once the bobber is in
        // water. A bite swaps it for FISH_BITE on the next tick, reeling plays FISH_REEL, and
        // emptying the hands ends it.
        rod.use(p.level(), p, InteractionHand.MAIN_HAND);
        assertEquals(FISH_CAST, clip(p, p));
        p.fishing.inWater = true;
        assertTrue(until(p, FISH_WAIT, 40));
        p.fishing.biting = true;
        HOST.tick();
        assertEquals(FISH_BITE, clip(p, p));
        rod.use(p.level(), p, InteractionHand.MAIN_HAND);
        assertEquals(FISH_REEL, clip(p, p));
        p.hands.clear();
        HOST.tick();
        assertNull(clip(p, p));
    }

    @Test
    void everyClipEndsWithinTheClientsClock() {
        // For every clip, a snapshot made with zeros is asked for the time at the clip's duration
        // and must give that duration back, so the client clock reaches each clip's end.
        for (ContextClip clip : ContextClip.values())
            assertEquals(clip.duration, new PlaybackSnapshot(0, 0).time(clip.duration, 0), clip.name());
    }

    @Test
    void policyRanksClipsAndKeepsCooldowns() {
        // With the first argument false nothing may start. With it true, 9 against 10 is refused
        // and 10 against 10 is allowed, so a start is allowed once the second value reaches the
        // third.
        assertFalse(ContextPolicy.mayStart(false, 10, 0, null, SHAKE));
        assertFalse(ContextPolicy.mayStart(true, 9, 10, null, SHAKE));
        assertTrue(ContextPolicy.mayStart(true, 10, 10, null, STRETCH_SMALL));
        // running, new, whether it may replace: the rank branches the runs above do not reach
        for (Object[] c : new Object[][] {{POCKETS, STRETCH_SMALL, false}, {FLINCH, BALANCE, false},
                {RAIN_SHIELD, CRAFT, true}, {CRAFT, SEAT_EXIT, true}})
            assertEquals(c[2], ContextPolicy.mayStart(true, 10, 0, (ContextClip) c[0], (ContextClip) c[1]), c[0] + " " + c[1]);
    }
}
