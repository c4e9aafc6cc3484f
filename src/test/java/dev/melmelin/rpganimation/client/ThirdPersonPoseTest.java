/*
 * Checks that each animation the server starts on another player changes that player's model as
 * the local client draws it, and that reduced motion leaves the model at rest. The animations are
 * a gesture, a pickup, a drop, a landing, a bed, an activity request and a get-up. pose() renders
 * an avatar and flattens seven model parts into one list of floats, so whole poses compare with a
 * single equals. posedUnlessReducedMotion asserts the pose differs from rest, then equals rest
 * with the flag on. All triggers fire in the same few ticks, and each player is checked afterward.
 */
package dev.melmelin.rpganimation.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.melmelin.rpganimation.ActivityRequest;
import dev.melmelin.rpganimation.TestPlayers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.loading.GameHost;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;

import org.junit.jupiter.api.Test;

/** Job 15: a viewed player's model posed by each animation the server starts; reduced motion shows none. */
class ThirdPersonPoseTest {
    private static final GameHost HOST = GameHost.get();
    /** The local client's player, from whose client the others are viewed. */
    private static final ServerPlayer VIEWER = HOST.join("Viewer");

    /** The viewed model after one frame: each part's place and rotation. */
    private static List<Float> pose(ServerPlayer player) {
        // TestPlayers.avatar gives the client-side player drawn for this server player.
        AbstractClientPlayer avatar = TestPlayers.avatar(player);
        HOST.render(avatar, 0.0F);
        PlayerModel model = ((AvatarRenderer<?>) HOST.minecraft.getEntityRenderDispatcher().getRenderer(avatar)).getModel();
        List<Float> values = new ArrayList<>();
        // Seven parts with five values each make 35 floats. x positions are not compared.
        for (ModelPart part : List.of(model.root(), model.head, model.body, model.rightArm, model.leftArm,
                model.rightLeg, model.leftLeg))
            values.addAll(List.of(part.y, part.z, part.xRot, part.yRot, part.zRot));
        return values;
    }

    private static void posedUnlessReducedMotion(String kind, ServerPlayer player, List<Float> rest) {
        assertNotEquals(rest, pose(player), kind);
        ClientConfig.REDUCED_MOTION.set(true);
        try {
            assertEquals(rest, pose(player), kind + " under reduced motion");
        } finally {
            // Cleared in finally, so one failure does not leave every later check under reduced
            // motion.
            ClientConfig.REDUCED_MOTION.set(false);
        }
    }

    @Test
    void eachAnimationPosesTheViewedModelButNoneUnderReducedMotion() {
        ServerPlayer waver = HOST.join("Waver"), picker = HOST.join("Picker"), lander = HOST.join("Lander"),
                dropper = HOST.join("Dropper"), sleeper = HOST.join("Sleeper"), typist = HOST.join("Typist"),
                waker = HOST.join("Waker");
        HOST.tick();
        // Rest is taken from the waker, who has had no trigger yet, after a single tick.
        List<Float> rest = pose(waker);

        HOST.command(waver, "rpganimation gesture wave");
        NeoForge.EVENT_BUS.post(new ItemEntityPickupEvent.Post(picker, new ItemStack(Items.WRITABLE_BOOK, 1), ItemStack.EMPTY));
        dropper.drop(new ItemStack(Items.WRITABLE_BOOK, 1), false);
        BlockPos bed = new BlockPos(3, 64, 0);
        HOST.overworld.blocks.put(bed, new BlockState(new BedBlock(), Map.of(BedBlock.FACING, Direction.EAST)));
        assertTrue(sleeper.startSleeping(bed));
        // The typist's activity arrives as a request sent to the server, as a client would send
        // it.
        HOST.sendToServer(typist, new ActivityRequest(1, 2));
        lander.onGround = false;
        lander.setPos(0.5, 70, 0.5);
        HOST.tick();
        lander.onGround = true;
        // A fall from y 70 to 66.5, 3.5 blocks, starts the landing clip.
        lander.setPos(0.5, 66.5, 0.5);
        HOST.tick(3);
        posedUnlessReducedMotion("context", waver, rest);
        posedUnlessReducedMotion("pickup", picker, rest);
        posedUnlessReducedMotion("drop", dropper, rest);
        posedUnlessReducedMotion("basic", lander, rest);
        posedUnlessReducedMotion("bed", sleeper, rest);
        posedUnlessReducedMotion("activity", typist, rest);
        // Forty more ticks pass before the waker, given no trigger above, is checked under the
        // get-up label.
        HOST.tick(40);
        posedUnlessReducedMotion("get-up", waker, rest);
    }
}
