/*
 * Drives the test game host through falls, mounts, sleep, shots, block uses and page turns, and
 * checks which BasicAction each client was told about through BasicActionPayload packets. The
 * helpers read back what a player received: last finds the newest payload about an actor, action
 * turns it into an enum value or null, and sent counts payloads about oneself, so a dropped start
 * shows up as an unchanged count. The tests share the host clock and the local player ME, so each
 * test ticks past earlier runs before starting a new one. Config switches are restored in finally
 * blocks so that later tests see the defaults.
 */
package dev.melmelin.rpganimation;

import static dev.melmelin.rpganimation.ContextAnimationTest.join;
import static dev.melmelin.rpganimation.animation.BasicAction.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.melmelin.rpganimation.animation.BasicAction;
import dev.melmelin.rpganimation.client.BasicAnimations;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.gui.screens.inventory.BookViewScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.inventory.LecternMenu;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.GameHost;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/** Jobs 4 and 5: movement and interaction actions, their stop rules and the page-turn limit. */
class BasicActionTest {
    private static final GameHost HOST = GameHost.get();
    /** The local client's player, so its client state can be read. */
    private static final ServerPlayer ME = join("Me");

    /**
     * Walks every payload the viewer received in arrival order and keeps overwriting, so it
     * returns the newest BasicActionPayload whose player is the actor, or null when none arrived.
     */
    static BasicActionPayload last(ServerPlayer viewer, ServerPlayer actor) {
        BasicActionPayload last = null;
        for (var payload : PacketDistributor.received(viewer.getUUID()))
            if (payload instanceof BasicActionPayload b && b.player().equals(actor.getUUID())) last = b;
        return last;
    }

    /** The action the viewer's client was last told the actor plays, or null when told it ended. */
    static BasicAction action(ServerPlayer viewer, ServerPlayer actor) {
        BasicActionPayload last = last(viewer, actor);
        // An inactive payload means the run ended, so it maps to null just as a missing payload
        // does; otherwise kind is an index into BasicAction.values().
        return last == null || !last.active() ? null : BasicAction.values()[last.kind()];
    }

    /**
     * Counts starts and stops alike, but only those a player got about itself, so comparing counts
     * before and after a step shows whether anything new was sent.
     */
    static long sent(ServerPlayer p) {
        return PacketDistributor.received(p.getUUID()).stream()
                .filter(x -> x instanceof BasicActionPayload b && b.player().equals(p.getUUID())).count();
    }

    /**
     * Takes two ticks, one airborne at the start height and one grounded at the end height, so the
     * server sees a landing from a drop of from minus to. A drop from 70 to 66.5 is 3.5 blocks,
     * which the tests expect to be a hard landing; 68 to 66.5 is 1.5 blocks, which they expect to
     * be soft.
     */
    static void fall(ServerPlayer p, double from, double to) {
        p.onGround = false;
        p.setPos(p.getX(), from, 0);
        HOST.tick();
        p.onGround = true;
        p.setPos(p.getX(), to, 0);
        HOST.tick();
    }

    /**
     * Registers a plain item and sets its use animation, so a shot or a shield block can be told
     * apart by what the held item is used for.
     */
    static Item item(String name, ItemUseAnimation use) {
        Item item = Items.register(name, new Item());
        item.useAnimation = use;
        return item;
    }

    static <T extends Entity> EntityType<T> type(String name) {
        return EntityType.register(name);
    }

    /**
     * The hard landing reaches the actor's own client, another viewer and the local client (by its
     * lowercase key). It is still active 25 ticks after the landing tick and reported ended one
     * tick later.
     */
    @Test
    void hardLandingPlaysForSelfViewersAndClientUntilItsTimeRunsOut() {
        ServerPlayer viewer = join("Viewer4");
        fall(ME, 70, 66.5);
        assertEquals(LAND_HARD, action(ME, ME));
        assertEquals(LAND_HARD, action(viewer, ME));
        assertEquals("land_hard", BasicAnimations.localActionKey());
        HOST.tick(25);
        assertEquals(LAND_HARD, action(viewer, ME));
        HOST.tick();
        assertNull(action(viewer, ME));
        assertNull(action(ME, ME));
    }

    @Test
    void landingsElytraAndSwimmingStartOnTheirChanges() {
        ServerPlayer p = join("Mover");
        fall(p, 68, 66.5);
        assertEquals(LAND_SOFT, action(p, p));
        // A 0.5-block drop 16 ticks after the soft landing gives null: the soft run has ended by
        // then and a drop that small starts nothing.
        HOST.tick(16);
        fall(p, 67, 66.5);
        assertNull(action(p, p));

        // The landing right after a flight is reported as ELYTRA_LAND rather than LAND_HARD, even
        // though fallFlying is already cleared before the 3.5-block fall.
        p.onGround = false;
        p.fallFlying = true;
        HOST.tick();
        assertEquals(ELYTRA_TAKEOFF, action(p, p));
        HOST.tick(4);
        p.fallFlying = false;
        fall(p, 70, 66.5);
        assertEquals(ELYTRA_LAND, action(p, p));

        HOST.tick(4);
        // Entering swimming water starts SWIM_PUSH and leaving it starts SWIM_EXIT, each on the
        // tick the state changes.
        p.inWater = p.swimming = true;
        HOST.tick();
        assertEquals(SWIM_PUSH, action(p, p));
        HOST.tick(4);
        p.inWater = p.swimming = false;
        HOST.tick();
        assertEquals(SWIM_EXIT, action(p, p));
    }

    @Test
    void mountsSleepAndShotsStartTheirActions() {
        ServerPlayer p = join("Rider");
        // An anonymous subclass gives a living mount with a type named horse, which the test
        // expects to map to HORSE.
        LivingEntity horse = new LivingEntity(type("horse"), p.level()) {};
        horse.setPos(p.getX(), 65, 0);
        p.vehicle = horse;
        HOST.tick();
        assertEquals(HORSE, action(p, p));
        HOST.tick(4);
        p.vehicle = null;
        HOST.tick();
        assertEquals(DISMOUNT_HORSE, action(p, p));
        // Waits out the dismount so that the count below starts from a quiet player.
        HOST.tick(26);
        // Not living, or a creature that has no profile while unknown mounts are off: nothing.
        long before = sent(p);
        p.vehicle = new Entity(type("boat"), p.level()) {};
        HOST.tick(4);
        p.vehicle = new LivingEntity(type("griffin"), p.level()) {};
        HOST.tick(4);
        p.vehicle = null;
        HOST.tick(4);
        // Equal counts mean that the non-living boat, the griffin and getting off sent no payload
        // at all, not even a stop.
        assertEquals(before, sent(p));
        // With unknown mounts on, the same griffin plays OTHER_MOUNT. The finally block turns the
        // switch off again and dismounts, so later steps see the default.
        ServerConfig.UNKNOWN_MOUNT_ANIMATIONS.set(true);
        try {
            p.vehicle = new LivingEntity(type("griffin"), p.level()) {};
            HOST.tick();
            assertEquals(OTHER_MOUNT, action(p, p));
        } finally {
            ServerConfig.UNKNOWN_MOUNT_ANIMATIONS.set(false);
            p.vehicle = null;
        }
        HOST.tick(30);

        // Sleeping starts nothing for 69 ticks and plays SLEEP_SETTLE on the 70th; waking ends it
        // on the next tick.
        p.sleepingPos = Optional.of(p.blockPosition());
        HOST.tick(69);
        assertNull(action(p, p));
        HOST.tick();
        assertEquals(SLEEP_SETTLE, action(p, p));
        p.sleepingPos = Optional.empty();
        HOST.tick();
        assertNull(action(p, p));

        // The bow is held in the off hand and also set as the arrow's weapon. Posting the arrow's
        // join event plays BOW_RELEASE with the offhand flag set.
        Item bow = item("bow", ItemUseAnimation.BOW);
        p.hands.put(InteractionHand.OFF_HAND, new ItemStack(bow, 1));
        AbstractArrow arrow = new AbstractArrow(type("arrow"), p.level()) {};
        arrow.owner = p;
        arrow.weapon = new ItemStack(bow, 1);
        NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(arrow));
        assertEquals(BOW_RELEASE, action(p, p));
        assertTrue(last(p, p).offhand());
        HOST.tick(4);
        // A rocket owned by a player holding a crossbow counts as a crossbow shot.
        p.hands.put(InteractionHand.OFF_HAND, new ItemStack(item("crossbow", ItemUseAnimation.CROSSBOW), 1));
        FireworkRocketEntity rocket = new FireworkRocketEntity(p.level());
        rocket.owner = p;
        NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(rocket));
        assertEquals(CROSSBOW_RELEASE, action(p, p));
        p.hands.clear();
    }

    @Test
    void stopRulesEndTheRunWithAnInactivePayload() {
        ServerPlayer p = join("Stopper");
        // Damage ends most actions but not a landing.
        fall(p, 70, 66.5);
        // Being hurt during a landing leaves it running, but the same hurtTime during a swim ends
        // the swim, which shows as an inactive payload and so as null.
        p.hurtTime = 5;
        HOST.tick();
        assertEquals(LAND_HARD, action(p, p));
        p.hurtTime = 0;
        HOST.tick(4);
        p.inWater = p.swimming = true;
        HOST.tick();
        p.hurtTime = 5;
        HOST.tick();
        assertNull(action(p, p));
        p.hurtTime = 0;
        p.inWater = p.swimming = false;
        HOST.tick(20);

        // A start within 4 ticks of the last is dropped; using an item ends the run.
        LecternMenu lectern = new LecternMenu(9);
        // Button 2 on a lectern menu is the page turn, and the first click starts a run.
        lectern.clickMenuButton(p, 2);
        // Three ticks after that start, a second click sends nothing; at four ticks, a third click
        // adds exactly one payload.
        long started = sent(p);
        HOST.tick(3);
        lectern.clickMenuButton(p, 2);
        assertEquals(started, sent(p));
        HOST.tick();
        lectern.clickMenuButton(p, 2);
        assertEquals(started + 1, sent(p));
        // Using an item on the next tick ends the page run.
        p.usingItem = true;
        HOST.tick();
        assertNull(action(p, p));
        p.usingItem = false;

        // A mount run ends once off the mount; a dead mount gets no dismount.
        LivingEntity pig = new LivingEntity(type("pig"), p.level()) {};
        p.vehicle = pig;
        HOST.tick();
        assertEquals(PIG, action(p, p));
        // Marking the pig removed before getting off means no dismount starts, and the PIG run
        // simply ends.
        pig.removed = true;
        p.vehicle = null;
        HOST.tick();
        assertNull(action(p, p));

        // Switched off: a running action stops and no new one starts.
        HOST.tick(4);
        // A page run is started and then the switch is turned off. The next tick stops the run,
        // and a hard fall while the switch is off starts nothing.
        lectern.clickMenuButton(p, 2);
        ServerConfig.BASIC_ACTIONS.set(false);
        try {
            HOST.tick();
            assertNull(action(p, p));
            HOST.tick(4);
            fall(p, 70, 66.5);
            assertNull(action(p, p));
        } finally {
            ServerConfig.BASIC_ACTIONS.set(true);
        }
    }

    @Test
    void interactionsPlayThroughTheHookedGameMethods() {
        ServerPlayer viewer = join("Viewer5");
        BlockPos at = ME.blockPosition().offset(1, 0, 0);
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(at), Direction.UP, at, false);
        // Puts a door into the level's block map and calls the game-mode use hook directly. DOOR
        // plays for the actor, another viewer and the local client without any event being posted.
        ME.level().blocks.put(at, new DoorBlock().defaultBlockState());
        ME.gameMode.useItemOn(ME, ME.level(), ItemStack.EMPTY, InteractionHand.MAIN_HAND, hit);
        assertEquals(DOOR, action(ME, ME));
        assertEquals(DOOR, action(viewer, ME));
        assertEquals("door", BasicAnimations.localActionKey());
        HOST.tick(4);
        ME.level().blocks.put(at, new ChestBlock().defaultBlockState());
        ME.gameMode.useItemOn(ME, ME.level(), ItemStack.EMPTY, InteractionHand.MAIN_HAND, hit);
        ME.containerMenu = ME.inventoryMenu;
        assertEquals(CHEST, action(viewer, ME));
        HOST.tick(4);
        // With the block gone, using a block item from the off hand plays PLACE.
        ME.level().blocks.remove(at);
        ItemStack stone = new ItemStack(Items.register("stone", new BlockItem(new Block())), 2);
        ME.gameMode.useItemOn(ME, ME.level(), stone, InteractionHand.OFF_HAND, hit);
        assertEquals(PLACE, action(viewer, ME));
        HOST.tick(4);
        new LecternMenu(3).clickMenuButton(ME, 2);
        assertEquals(PAGE, action(viewer, ME));
        HOST.tick(4);

        // Taking damage while using a shield-use item plays SHIELD_HIT, and the tick after
        // usingItem is cleared ends it.
        ME.hands.put(InteractionHand.MAIN_HAND, new ItemStack(item("shield", ItemUseAnimation.BLOCK), 1));
        ME.usingItem = true;
        ME.hurtServer(ME.level(), new DamageSource(new DamageType("arrow", Set.of())), 4);
        assertEquals(SHIELD_HIT, action(viewer, ME));
        ME.usingItem = false;
        HOST.tick();
        assertNull(action(viewer, ME));

        // A client book page turn asks the server, which plays the page for a held book.
        HOST.tick(10);
        ME.hands.put(InteractionHand.MAIN_HAND, new ItemStack(Items.WRITTEN_BOOK, 1));
        // The page turn leaves a PageTurnRequest as the last client packet, and the viewer already
        // sees PAGE before any tick, so the round trip finishes within the call.
        new BookViewScreen(List.of(Component.literal("a"), Component.literal("b"))).pageForward();
        assertInstanceOf(PageTurnRequest.class, ClientPacketDistributor.SENT.getLast());
        assertEquals(PAGE, action(viewer, ME));
        ME.hands.clear();
    }

    @Test
    void usesAreToldApartAndPageRequestsNeedABookAtMostOncePer10Ticks() {
        ServerPlayer p = join("User");
        Block dirt = new Block(), door = new DoorBlock();
        // Each row gives the block before and after the use, whether a menu opened, whether a hoe
        // was used, and the expected action, with null for none.
        record Use(Block before, Block after, boolean menu, boolean hoe, BasicAction expected) {}
        for (Use use : List.of(new Use(new ButtonBlock(), null, false, false, BUTTON),
                new Use(new LeverBlock(), null, false, false, LEVER), new Use(new TrapDoorBlock(), null, false, false, TRAPDOOR),
                new Use(new FenceGateBlock(), null, false, false, GATE), new Use(door, door, false, false, null),
                new Use(new ChestBlock(), null, true, false, CHEST), new Use(Blocks.ENDER_CHEST, null, true, false, CHEST),
                new Use(Blocks.BARREL, null, true, false, BARREL), new Use(new ShulkerBoxBlock(), null, true, false, SHULKER),
                new Use(door, null, true, false, CONTAINER), new Use(dirt, Blocks.FARMLAND, false, true, TILL),
                new Use(dirt, Blocks.FARMLAND, false, false, null), new Use(Blocks.FARMLAND, Blocks.FARMLAND, false, true, null))) {
            // With no after block, the after state is the before block with OPEN set true. So a
            // door that stays a default door with no menu expects null, while a door with OPEN set
            // and a menu expects CONTAINER.
            BlockState before = use.before.defaultBlockState();
            BlockState after = use.after == null ? new BlockState(use.before, Map.of(DoorBlock.OPEN, true))
                    : use.after.defaultBlockState();
            // Calls used directly, bypassing the game hooks. The 20-tick wait after each row keeps
            // the next start clear of the 4-tick spacing.
            BasicActionServer.used(p, InteractionHand.MAIN_HAND, before, after, use.menu, use.hoe);
            assertEquals(use.expected, action(p, p), use.toString());
            HOST.tick(20);
        }

        // A request at tick 0 with no book sends nothing. After the writable book goes into the
        // off hand, a request at tick 5 is still dropped, one at tick 10 plays PAGE, and one at
        // tick 19 is dropped, so only one payload is added.
        long before = sent(p);
        HOST.sendToServer(p, new PageTurnRequest());
        p.hands.put(InteractionHand.OFF_HAND, new ItemStack(Items.WRITABLE_BOOK, 1));
        HOST.tick(5);
        HOST.sendToServer(p, new PageTurnRequest());
        assertEquals(before, sent(p));
        HOST.tick(5);
        HOST.sendToServer(p, new PageTurnRequest());
        assertEquals(PAGE, action(p, p));
        HOST.tick(9);
        HOST.sendToServer(p, new PageTurnRequest());
        assertEquals(before + 1, sent(p));
        p.hands.clear();
    }
}
