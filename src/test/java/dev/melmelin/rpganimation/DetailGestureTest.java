/*
 * Checks the detail gestures for seats, equipment changes, workstation events and sprint recovery,
 * all read back as active ContextPayload starts. It reuses join, count and until from
 * ContextAnimationTest, so players stand apart and are out of the intro. Event-started gestures
 * wait in a queue while the player is swinging. The tests show that a gesture held 35 ticks still
 * plays, one held 45 ticks is dropped, and a newer queued gesture replaces an older one. Config
 * switches are restored in finally blocks.
 */
package dev.melmelin.rpganimation;

import static dev.melmelin.rpganimation.ContextAnimationTest.count;
import static dev.melmelin.rpganimation.ContextAnimationTest.join;
import static dev.melmelin.rpganimation.ContextAnimationTest.until;
import static dev.melmelin.rpganimation.animation.ContextClip.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.loading.GameHost;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.brewing.PlayerBrewedPotionEvent;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;
import net.neoforged.neoforge.event.entity.player.AnvilCraftEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEnchantItemEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/** Job 11: detail gestures from RpgDetailsServer and the 40-tick queue of the event-started ones. */
class DetailGestureTest {
    private static final GameHost HOST = GameHost.get();
    private static final ItemStack THING = new ItemStack(new Item(), 1);

    static ContextPayload last(ServerPlayer p) {
        // Calling getLast on an empty list throws, so this is only used after a start is known to
        // have happened.
        return (ContextPayload) PacketDistributor.received(p.getUUID()).stream()
                .filter(x -> x instanceof ContextPayload c && c.player().equals(p.getUUID()) && c.active()).toList().getLast();
    }

    @Test
    void seatsEquipmentWorkstationsAndSprintRecoveryStartTheirGestures() {
        ServerPlayer p = join("Sitter");
        double x = p.getX();
        // The seat is an entity whose type is registered as sit:entity_sit, and riding it plays
        // SEAT_ENTER within 6 ticks.
        p.vehicle = new Entity(BuiltInRegistries.ENTITY_TYPE.register(Identifier.fromNamespaceAndPath("sit", "entity_sit"),
                new EntityType<>()), p.level()) {};
        // The player is moved one block east before the start, yet the enter payload is expected
        // to carry the original x.
        p.setPos(x + 1, 64.5, 0);
        assertTrue(until(p, SEAT_ENTER, 6));
        assertEquals(x, last(p).x());
        p.vehicle = null;
        assertTrue(until(p, SEAT_EXIT, 6));
        HOST.tick(20);
        // Riding an entity whose type is not listed as a seat plays nothing.
        p.vehicle = new Entity(EntityType.register("minecart"), p.level()) {};
        HOST.tick(6);
        p.vehicle = null;
        HOST.tick(6);
        // Only one SEAT_ENTER in total, so the minecart ride sent none.
        assertEquals(1, count(p, SEAT_ENTER));

        NeoForge.EVENT_BUS.post(new LivingEquipmentChangeEvent(p, EquipmentSlot.HEAD, ItemStack.EMPTY, THING));
        assertTrue(until(p, ADJUST_HELMET, 6));
        HOST.tick(30);
        // Each workstation event plays its own gesture within 6 ticks, with 40 quiet ticks after
        // each so that every gesture starts on its own.
        for (var work : Map.of(CRAFT, new PlayerEvent.ItemCraftedEvent(p, THING), ANVIL_WORK, new AnvilCraftEvent.Post(p, THING),
                ENCHANT_WORK, new PlayerEnchantItemEvent(p, List.of("sharpness")), BREW_WORK, new PlayerBrewedPotionEvent(p, THING)).entrySet()) {
            NeoForge.EVENT_BUS.post(work.getValue());
            assertTrue(until(p, work.getKey(), 6), work.getKey().name());
            HOST.tick(40);
        }

        // 100 ticks of sprinting at 0.3 blocks a tick, 30 blocks in all, and then stopping plays
        // SPRINT_RECOVERY within 6 ticks.
        p.sprinting = true;
        for (int i = 0; i < 100; i++) {
            p.setPos(p.getX() + 0.3, 64, 0);
            HOST.tick();
        }
        p.sprinting = false;
        assertTrue(until(p, SPRINT_RECOVERY, 6));
    }

    @Test
    void queuedGesturesWait40TicksForCanStartAndHonourTheSwitches() {
        ServerPlayer p = join("Worker");
        // Swinging holds a detail back; the queue keeps it for 40 ticks, then drops it.
        p.swinging = true;
        post(new PlayerEvent.ItemCraftedEvent(p, THING));
        // Released after 35 ticks, the craft still plays within 5 more. The anvil gesture held
        // back 45 ticks never plays, so the queue keeps an entry for 35 ticks but not for 45.
        HOST.tick(35);
        p.swinging = false;
        assertTrue(until(p, CRAFT, 5));
        p.swinging = true;
        post(new AnvilCraftEvent.Post(p, THING));
        HOST.tick(45);
        p.swinging = false;
        HOST.tick(10);
        assertEquals(0, count(p, ANVIL_WORK));

        // A later clip takes the place of a queued one.
        post(new PlayerEnchantItemEvent(p, List.of("mending")));
        post(new PlayerBrewedPotionEvent(p, THING));
        // Brewing posted right after enchanting replaces it, and 40 ticks later the enchant
        // gesture has still never played.
        assertTrue(until(p, BREW_WORK, 6));
        HOST.tick(40);
        assertEquals(0, count(p, ENCHANT_WORK));

        // Posting with only the enchant gesture switched off drops it, and so does posting with
        // context gestures off. Neither plays even after the switches come back on.
        ServerConfig.GESTURES.get(ENCHANT_WORK).set(false);
        post(new PlayerEnchantItemEvent(p, List.of("mending")));
        ServerConfig.GESTURES.get(ENCHANT_WORK).set(true);
        HOST.tick(10);
        ServerConfig.CONTEXT.set(false);
        try {
            post(new PlayerEnchantItemEvent(p, List.of("mending")));
            HOST.tick(6);
        } finally {
            ServerConfig.CONTEXT.set(true);
        }
        HOST.tick(10);
        assertEquals(0, count(p, ENCHANT_WORK));
    }

    private static void post(Event event) {
        NeoForge.EVENT_BUS.post(event);
    }
}
