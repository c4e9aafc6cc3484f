/*
 * Checks how the mod's animations combine with vanilla behaviour on both the server and the local
 * client. Server-side checks read the last payload a player received. Client-side checks render
 * the local copy of a server player through the host, then read model rotations or the pose
 * matrices submitted for drawing. Tests that switch a config value off do so inside try/finally,
 * so the static shared configs are back on even when an assertion fails.
 */
package dev.melmelin.rpganimation;

import static dev.melmelin.rpganimation.TestPlayers.avatar;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.melmelin.rpganimation.animation.BasicAction;
import dev.melmelin.rpganimation.client.ClientConfig;
import dev.melmelin.rpganimation.mixin.FishingHandRendererAccess;

import java.util.List;
import java.util.Map;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.FirstPersonHandsAndItemsRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.GameHost;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

/**
 * The joins: a tossed item (job 7), a teleport (job 14), the avatar's pose and placement (jobs 15, 6, 4, 11) and the
 * attack swing in both views (jobs 4, 16).
 */
class JoinsTest {
    private static final GameHost HOST = GameHost.get();
    private static final ServerPlayer VIEWER = HOST.join("Viewer");

    static {
        // The viewer's own first-login intro would hold its hands; it is started and ended here.
        HOST.tick(40);
        // finish ends the intro directly, and the extra tick lets its closing packets go out
        // before any test reads last().
        IntroServer.finish(VIEWER);
        HOST.tick();
    }

    private static CustomPacketPayload last(ServerPlayer player) {
        List<CustomPacketPayload> received = PacketDistributor.received(player.getUUID());
        // Only the newest payload is checked, so each assertion must come directly after the
        // action it expects.
        return received.getLast();
    }

    @Test
    void tossedItemPlaysTheDropForSelfAndViewerAndPosesTheArm() {
        ServerPlayer actor = HOST.join("Dropper");
        HOST.tick();
        // The resting arm rotation is read first, so the raise is measured against it.
        float rest = pose(actor);
        actor.drop(new ItemStack(Items.WRITABLE_BOOK, 1), false);
        // The dropper and the viewer both get the same drop payload, with 0 and the active flag
        // set.
        assertEquals(new DropPayload(actor.getUUID(), 0, true), last(actor));
        assertEquals(new DropPayload(actor.getUUID(), 0, true), last(VIEWER));
        HOST.tick(4);
        // Four ticks in, the right arm's x rotation is more than 0.3 below its resting value.
        assertTrue(pose(actor) < rest - 0.3F, "the viewer sees the arm raised");
        HOST.tick(6);
        // Ten ticks after the drop the clip has ended, and an inactive drop payload follows.
        assertEquals(new DropPayload(actor.getUUID(), 0, false), last(VIEWER));
    }

    private static float pose(ServerPlayer actor) {
        AbstractClientPlayer avatar = avatar(actor);
        // Rendering first leaves this avatar's pose in the renderer's model, whose right arm is
        // then read.
        HOST.render(avatar, 0.0F);
        AvatarRenderer<?> renderer = HOST.minecraft.getEntityRenderDispatcher().getRenderer(HOST.extract(avatar, 0.0F));
        return renderer.getModel().rightArm.xRot;
    }

    @Test
    void teleportThatMovesResetsRunningAnimationsUnlessSwitchedOff() {
        ServerPlayer actor = HOST.join("Traveller");
        HOST.tick();
        actor.drop(new ItemStack(Items.WRITABLE_BOOK, 1), false);
        // A teleport to the current position keeps the drop running; only an actual move resets
        // it.
        actor.teleport(new TeleportTransition(actor.level(), actor.position(), 0.0F, 0.0F));
        assertEquals(new DropPayload(actor.getUUID(), 0, true), last(actor), "staying in place resets nothing");
        actor.teleport(new TeleportTransition(actor.level(), new Vec3(100, 64, 100), 0.0F, 0.0F));
        // The move to 100, 64, 100 sends the inactive drop payload as the reset.
        assertEquals(new DropPayload(actor.getUUID(), 0, false), last(actor));

        ServerConfig.TELEPORT_RESET.set(false);
        try {
            // Ten ticks let the earlier drop finish before a new one starts with resets off.
            HOST.tick(10);
            actor.drop(new ItemStack(Items.WRITABLE_BOOK, 1), false);
            actor.teleport(new TeleportTransition(actor.level(), new Vec3(0, 64, 0), 0.0F, 0.0F));
            assertEquals(new DropPayload(actor.getUUID(), 0, true), last(actor));
        } finally {
            ServerConfig.TELEPORT_RESET.set(true);
        }
    }

    @Test
    void bedTransformReplacesTheVanillaPlacement() {
        ServerPlayer sleeper = HOST.join("Sleeper");
        BlockPos bed = new BlockPos(3, 64, 0);
        // An east-facing bed at 3, 64, 0 gives startSleeping a bed block to use.
        HOST.overworld.blocks.put(bed, new BlockState(new BedBlock(), Map.of(BedBlock.FACING, Direction.EAST)));
        HOST.tick();
        assertTrue(sleeper.startSleeping(bed));
        assertTrue(last(VIEWER) instanceof BedAnimationPayload);
        HOST.tick(5);

        // The first model part's pose matrix is compared; m11 is its y-to-y term and m30 its x
        // translation.
        Matrix4f placed = HOST.render(avatar(sleeper), 0.0F).modelParts.getFirst().pose();
        ClientConfig.BED_ANIMATION.set(false);
        Matrix4f vanilla;
        try {
            vanilla = HOST.render(avatar(sleeper), 0.0F).modelParts.getFirst().pose();
        } finally {
            ClientConfig.BED_ANIMATION.set(true);
        }
        // Lying flat turns the model's y axis fully aside, which leaves m11 at zero.
        assertEquals(0.0F, vanilla.m11(), 1e-6F, "without the bed run the sleeper lies flat");
        assertTrue(placed.m11() < -0.9F && placed.m30() < -1.0F, "five ticks in, upright on the way from where it stood");
    }

    @Test
    void mountAndSeatOffsetsPlaceTheModelWhereThePlayerStood() {
        // One mount is a living entity and the other a plain entity whose type is registered under
        // the sit namespace, so both kinds of vehicle are covered.
        Entity horse = new LivingEntity(EntityType.register("horse"), HOST.overworld) {};
        Entity seat = new Entity(BuiltInRegistries.ENTITY_TYPE.register(Identifier.fromNamespaceAndPath("sit",
                "entity_sit"), new EntityType<>()), HOST.overworld) {};
        for (Entity vehicle : List.of(horse, seat)) {
            ServerPlayer rider = HOST.join("Rider " + vehicle.getId());
            HOST.tick();
            // The vehicle is set on both the server player and its client copy, because rendering
            // reads the client copy.
            rider.vehicle = avatar(rider).vehicle = vehicle;
            HOST.tick();
            // Moving the rider one block along x and up to 65 carries it away from where it stood.
            rider.setPos(rider.getX() + 1, 65, rider.getZ());
            HOST.tick(3);
            // The model is drawn about one block back along x, where the rider stood, in world axes.
            Vector3f placed = HOST.render(avatar(rider), 0.0F).modelParts.getFirst().pose().getTranslation(new Vector3f());
            // An x translation below -0.5 shows the offset drew the model back toward the old
            // spot.
            assertTrue(placed.x < -0.5F, vehicle.getType() + " placed at " + placed);
        }
    }

    @Test
    void animatedAttackTakesOverTheVanillaSwingInBothViews() {
        ServerPlayer attacker = HOST.join("Attacker");
        HOST.tick();
        AbstractClientPlayer avatar = avatar(attacker);
        avatar.attackAnim = 0.1F;
        // A main-hand swing is started directly on the client copy, so the next render sees an
        // attack in progress.
        avatar.currentSwing = new LivingEntity.SwingDescription(InteractionHand.MAIN_HAND, null);
        HOST.tick();
        HOST.render(avatar, 0.0F);
        AvatarRenderer<?> renderer = HOST.minecraft.getEntityRenderDispatcher().getRenderer(HOST.extract(avatar, 0.0F));
        assertEquals(0.0F, renderer.getModel().body.yRot, "the vanilla body turn yields");
        // Switching the swing clip off in the client config lets the vanilla body turn show again.
        ClientConfig.BASIC.get(BasicAction.SWING).set(false);
        try {
            HOST.render(avatar, 0.0F);
            assertTrue(renderer.getModel().body.yRot > 0.1F, "with the swing off the vanilla turn shows");
        } finally {
            ClientConfig.BASIC.get(BasicAction.SWING).set(true);
        }

        // First person: after an attack the hand holding an item keeps its height; an empty hand dips.
        FirstPersonHandsAndItemsRenderer hands = ((FishingHandRendererAccess) HOST.minecraft.gameRenderer).rpgAnimation$hands();
        // An attack strength of 0 stands for the moment just after an attack.
        HOST.minecraft.player.attackStrengthScale = 0.0F;
        HOST.minecraft.player.hands.put(InteractionHand.MAIN_HAND, new ItemStack(Items.WRITABLE_BOOK, 1));
        HOST.tick(3);
        // Holding an item keeps the main hand at height 1; after the hand is emptied it falls to
        // 0.
        assertEquals(1.0F, hands.mainHandHeight);
        HOST.minecraft.player.hands.remove(InteractionHand.MAIN_HAND);
        HOST.tick(3);
        assertEquals(0.0F, hands.mainHandHeight);
        // Strength goes back to 1 so later tests do not begin in a cooldown.
        HOST.minecraft.player.attackStrengthScale = 1.0F;
    }
}
