/*
 * Checks the packets sent when a player enters or leaves a bed and when items are picked up,
 * reading them back from each player's received list. got keeps payloads of one type whose text
 * form contains the actor's UUID, and last takes the newest one a player got about itself. A
 * single viewer joins for the whole class. The gem is made rare in a static block so that picking
 * it up can be told apart from picking up a common pebble.
 */
package dev.melmelin.rpganimation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.melmelin.rpganimation.animation.ContextClip;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.GameHost;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/** Jobs 6 (bed entry and exit, server side) and 8 (item pickup). */
class BedAndPickupTest {
    private static final GameHost HOST = GameHost.get();
    private static final ServerPlayer VIEWER = HOST.join("Viewer");
    private static final Item PEBBLE = Items.register("pebble", new Item());
    private static final Item GEM = Items.register("gem", new Item());

    static {
        GEM.rarity = Rarity.RARE;
    }

    /** The payloads of the type the recipient got about the actor, oldest first. */
    private static <T extends CustomPacketPayload> List<T> got(ServerPlayer to, ServerPlayer actor, Class<T> type) {
        // Matches on toString containing the UUID, so it relies on each payload's text form
        // including its player field.
        return PacketDistributor.received(to.getUUID()).stream().filter(type::isInstance).map(type::cast)
                .filter(x -> x.toString().contains(actor.getUUID().toString())).toList();
    }

    private static <T extends CustomPacketPayload> T last(ServerPlayer p, Class<T> type) {
        List<T> all = got(p, p, type);
        return all.isEmpty() ? null : all.getLast();
    }

    private static void pickUp(ServerPlayer p, Item item) {
        // Posts the after-pickup event directly, with a stack of two and an empty remainder.
        NeoForge.EVENT_BUS.post(new ItemEntityPickupEvent.Post(p, new ItemStack(item, 2), ItemStack.EMPTY));
    }

    @Test
    void bedEntryAndReluctantExitCarryTheirPlacesAndAngles() {
        ServerPlayer sleeper = HOST.join("Sleeper");
        BlockPos bed = new BlockPos(3, 64, 0);
        // The bed faces east. The entry payload carries the standing position, the sleeping
        // position, and the yaw 30 and pitch 10 set just before.
        HOST.overworld.blocks.put(bed, new BlockState(new BedBlock(), Map.of(BedBlock.FACING, Direction.EAST)));
        sleeper.yRot = 30;
        sleeper.xRot = 10;
        Vec3 stood = sleeper.position();
        assertTrue(sleeper.startSleeping(bed));
        var entry = new BedAnimationPayload(sleeper.getUUID(), 0, true, stood, sleeper.position(), 30, 10, false, 1, false);
        assertEquals(entry, last(sleeper, BedAnimationPayload.class));
        assertEquals(List.of(entry), got(VIEWER, sleeper, BedAnimationPayload.class));

        // After 64 ticks, the entry run has been ended with the stop payload.
        HOST.tick(64);
        assertEquals(BedAnimationPayload.stop(sleeper.getUUID()), last(sleeper, BedAnimationPayload.class));
        // Fixing the random source to 0 makes the exit choice repeatable. The expected exit
        // payload runs from the current position back to the bed position from the entry, with the
        // new yaw of 90.
        sleeper.random = bound -> 0;
        sleeper.yRot = 90;
        sleeper.stopSleepInBed(false, true);
        assertEquals(new BedAnimationPayload(sleeper.getUUID(), 0, true, sleeper.position(), entry.bed(), 90, 10, true, 1, true),
                last(sleeper, BedAnimationPayload.class));
    }

    @Test
    void pickupPlaysFor12Ticks() {
        ServerPlayer picker = HOST.join("Picker");
        pickUp(picker, PEBBLE);
        // The pickup is still active 11 ticks later and ended on the 12th.
        assertEquals(List.of(new PickupPayload(picker.getUUID(), 0, true)), got(VIEWER, picker, PickupPayload.class));
        HOST.tick(11);
        assertEquals(new PickupPayload(picker.getUUID(), 0, true), last(picker, PickupPayload.class));
        HOST.tick();
        assertEquals(new PickupPayload(picker.getUUID(), 0, false), last(picker, PickupPayload.class));
    }

    @Test
    void seventhPickupCatchesAndAHeldRareItemIsInspectedInstead() {
        ServerPlayer catcher = HOST.join("Catcher");
        // Six pickups in a row send no ContextPayload, and the seventh plays CATCH. Only one
        // PickupPayload was sent in all, so the repeats did not start new pickups.
        for (int i = 0; i < 6; i++) pickUp(catcher, PEBBLE);
        assertNull(last(catcher, ContextPayload.class));
        pickUp(catcher, PEBBLE);
        assertEquals(ContextClip.CATCH.ordinal(), last(catcher, ContextPayload.class).kind());
        assertEquals(1, got(catcher, catcher, PickupPayload.class).size());

        ServerPlayer inspector = HOST.join("Inspector");
        // Holding the rare gem while picking up another one plays INSPECT_TREASURE and sends no
        // pickup payload at all.
        HOST.tick(25);
        inspector.hands.put(InteractionHand.MAIN_HAND, new ItemStack(GEM, 1));
        pickUp(inspector, GEM);
        assertEquals(ContextClip.INSPECT_TREASURE.ordinal(), last(inspector, ContextPayload.class).kind());
        assertNull(last(inspector, PickupPayload.class));
    }
}
