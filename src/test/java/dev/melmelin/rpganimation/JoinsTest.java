package dev.melmelin.rpganimation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.melmelin.rpganimation.client.BedAnimations;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.Map;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.GameHost;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/** The joins: a tossed item (job 7), a teleport (job 14) and the avatar's pose and placement (jobs 15, 6). */
class JoinsTest {
    private static final GameHost HOST = GameHost.get();
    private static final ServerPlayer VIEWER = HOST.join("Viewer");

    private static CustomPacketPayload last(ServerPlayer player) {
        List<CustomPacketPayload> received = PacketDistributor.received(player.getUUID());
        return received.getLast();
    }

    private static AbstractClientPlayer avatar(ServerPlayer player) {
        return HOST.minecraft.level.players().stream().filter(p -> p.getUUID().equals(player.getUUID())).findFirst()
                .orElseThrow();
    }

    @Test
    void tossedItemPlaysTheDropForSelfAndViewerAndPosesTheArm() {
        ServerPlayer actor = HOST.join("Dropper");
        HOST.tick();
        float rest = pose(actor);
        actor.drop(new ItemStack(Items.WRITABLE_BOOK, 1), false);
        assertEquals(new DropPayload(actor.getUUID(), 0, true), last(actor));
        assertEquals(new DropPayload(actor.getUUID(), 0, true), last(VIEWER));
        HOST.tick(4);
        assertTrue(pose(actor) < rest - 0.3F, "the viewer sees the arm raised");
        HOST.tick(6);
        assertEquals(new DropPayload(actor.getUUID(), 0, false), last(VIEWER));
    }

    private static float pose(ServerPlayer actor) {
        AbstractClientPlayer avatar = avatar(actor);
        HOST.render(avatar, 0.0F);
        AvatarRenderer<?> renderer = HOST.minecraft.getEntityRenderDispatcher().getRenderer(HOST.extract(avatar, 0.0F));
        return renderer.getModel().rightArm.xRot;
    }

    @Test
    void teleportThatMovesResetsRunningAnimationsUnlessSwitchedOff() {
        ServerPlayer actor = HOST.join("Traveller");
        HOST.tick();
        actor.drop(new ItemStack(Items.WRITABLE_BOOK, 1), false);
        actor.teleport(new TeleportTransition(actor.level(), actor.position(), 0.0F, 0.0F));
        assertEquals(new DropPayload(actor.getUUID(), 0, true), last(actor), "staying in place resets nothing");
        actor.teleport(new TeleportTransition(actor.level(), new Vec3(100, 64, 100), 0.0F, 0.0F));
        assertEquals(new DropPayload(actor.getUUID(), 0, false), last(actor));

        ServerConfig.TELEPORT_RESET.set(false);
        try {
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
        HOST.overworld.blocks.put(bed, new BlockState(new BedBlock(), Map.of(BedBlock.FACING, Direction.EAST)));
        HOST.tick();
        assertTrue(sleeper.startSleeping(bed));
        assertTrue(last(VIEWER) instanceof BedAnimationPayload);
        HOST.tick(5);

        AvatarRenderState state = HOST.extract(avatar(sleeper), 0.0F);
        PoseStack expected = new PoseStack();
        expected.scale(state.scale, state.scale, state.scale);
        assertTrue(BedAnimations.transform(state, expected, state.scale));
        expected.scale(-1.0F, -1.0F, 1.0F);
        expected.translate(0.0F, -1.501F, 0.0F);
        PoseStack vanilla = new PoseStack();
        vanilla.scale(state.scale, state.scale, state.scale);
        vanilla.mulPose(com.mojang.math.Axis.ZP.rotationDegrees(90.0F));
        vanilla.scale(-1.0F, -1.0F, 1.0F);
        vanilla.translate(0.0F, -1.501F, 0.0F);

        SubmitNodeStorage storage = HOST.render(avatar(sleeper), 0.0F);
        assertEquals(expected.last().pose(), storage.modelParts.getFirst().pose());
        assertNotEquals(vanilla.last().pose(), storage.modelParts.getFirst().pose());
    }
}
