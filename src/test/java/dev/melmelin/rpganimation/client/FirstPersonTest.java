/*
 * Checks the local player's first-person view: the arm poses drawn by the hand pass and the
 * camera's offset from the eyes. It covers drops, pickups, gestures, landings, chat typing, a
 * fishing line, a bed and a mount. Each test drives the shared host by ticks, renders a frame
 * through the game renderer, and compares the arm matrices or the camera offset with a resting
 * frame. movedUnlessReducedMotion renders again with REDUCED_MOTION on and expects the resting
 * frame back. All tests act on one client and the player ME, so they put back the config flags,
 * held item, position or vehicle they change, and tick until clips run out.
 */
package dev.melmelin.rpganimation.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.entity.FishingHookRenderer;
import net.minecraft.client.renderer.entity.state.FishingHookRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.item.component.SwingAnimationType;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.GameHost;
import net.neoforged.neoforge.client.event.ExtractLevelRenderStateEvent;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.ItemAbilities;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;

import org.joml.Matrix4f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 16, and the client half of job 6: the local player's first-person hands and camera. */
class FirstPersonTest {
    private static final GameHost HOST = GameHost.get();
    private static final Minecraft MC = HOST.minecraft;
    /**
     * Joined once when the class loads, so every test here moves and animates this same server
     * player.
     */
    private static final ServerPlayer ME = HOST.join("Me");

    /** The first-login intro is skipped, so it holds neither the hands nor the camera. */
    @BeforeAll
    static void wake() throws Exception {
        // Ticking past 40 lets the first-login intro begin, so the skip command has something to
        // end. The 10 ticks after let the hands and view settle before any test takes a resting
        // frame.
        HOST.tick(41);
        HOST.clientCommand("rpganimation skip");
        HOST.tick(10);
    }

    /** One first-person frame: the pose of each arm the hand pass drew. */
    private static List<Matrix4f> hands() {
        // The frame fills submitNodeStorage with one model part per arm drawn, so the list size
        // counts the hands: one at rest, two once the support hand joins.
        MC.gameRenderer.render(MC.deltaTracker, true);
        return MC.gameRenderer.submitNodeStorage.modelParts.stream().map(p -> p.pose()).toList();
    }

    /** The frame's hands differ from the resting ones, and are the resting ones under reduced motion. */
    private static List<Matrix4f> movedUnlessReducedMotion(List<Matrix4f> rest) {
        // The inequality comes first and proves a clip is playing; the matrices under reduced
        // motion must then equal rest exactly.
        List<Matrix4f> moved = hands();
        assertNotEquals(rest, moved);
        ClientConfig.REDUCED_MOTION.set(true);
        try {
            assertEquals(rest, hands());
        } finally {
            // Cleared in finally, so a failed assertion cannot leave reduced motion on for later
            // tests.
            ClientConfig.REDUCED_MOTION.set(false);
        }
        // Returned so callers can count the arms drawn mid-clip.
        return moved;
    }

    /** Where the camera sits relative to the local player's eyes, after a frame. */
    private static Vec3 camera() {
        MC.gameRenderer.render(MC.deltaTracker, true);
        // Eye position at partial tick 0 is subtracted, so Vec3.ZERO means the camera sits exactly
        // at the eyes.
        return MC.gameRenderer.getMainCamera().position().subtract(MC.player.getEyePosition(0));
    }

    @Test
    void dropPickupContextAndBasicClipsMoveTheHandAndLandingAddsTheSupportHand() {
        List<Matrix4f> rest = hands();
        // At rest only one arm is drawn; the landing check below expects two.
        assertEquals(1, rest.size());
        ME.drop(new ItemStack(Items.WRITABLE_BOOK, 1), false);
        HOST.tick(3);
        movedUnlessReducedMotion(rest);
        // The gaps between triggers let each clip play out, so the next comparison is against a
        // resting frame again.
        HOST.tick(10);
        // Posting the Post event directly starts the pickup clip without any item entity in the
        // world.
        NeoForge.EVENT_BUS.post(new ItemEntityPickupEvent.Post(ME, new ItemStack(Items.WRITABLE_BOOK, 1), ItemStack.EMPTY));
        HOST.tick(3);
        movedUnlessReducedMotion(rest);
        HOST.tick(12);
        HOST.command(ME, "rpganimation gesture wave");
        HOST.tick(5);
        movedUnlessReducedMotion(rest);
        HOST.tick(40);
        // A tick in the air at y 70 and then a landing at y 64 make a six-block fall for the
        // landing clip.
        ME.onGround = false;
        ME.setPos(0.5, 70, 0.5);
        HOST.tick();
        ME.onGround = true;
        ME.setPos(0.5, 64, 0.5);
        HOST.tick(2);
        // The landing raises the support hand, so two arms are drawn mid-clip and none under
        // reduced motion.
        assertEquals(2, movedUnlessReducedMotion(rest).size());
        HOST.tick(30);
        // Thirty ticks after landing, every clip has ended and the frame matches rest again.
        assertEquals(rest, hands());
    }

    @Test
    void typingInChatRaisesBothHandsInPlaceOfTheVanillaOne() {
        List<Matrix4f> rest = hands();
        MC.gui.setScreen(new ChatScreen("hello"));
        HOST.tick(10);
        List<Matrix4f> typing = movedUnlessReducedMotion(rest);
        assertEquals(2, typing.size());
        // m30 is the matrix's x translation, so the arms sit on opposite sides: the first at
        // positive x, the second at negative x.
        assertTrue(typing.get(0).m30() > 0 && typing.get(1).m30() < 0);
        // The chat screen is closed, and 30 ticks let the hands return before the next test.
        MC.gui.setScreen(null);
        HOST.tick(30);
    }

    @Test
    void fishingLineStartsAtTheRodHandAndFollowsItsEquipHeight() {
        FishingRodItem rod = Items.register("fishing_rod", new FishingRodItem());
        // The cast ability is what lets the held item count as a fishing rod.
        rod.abilities.add(ItemAbilities.FISHING_ROD_CAST);
        MC.player.hands.put(InteractionHand.MAIN_HAND, new ItemStack(rod, 1));
        FishingHook hook = new FishingHook(MC.player, MC.level);
        hook.setPos(0.5, 64, 8.5);
        hook.setPos(0.5, 64, 8.5);
        // Built to compare with line(): the eye taken relative to the hook, lowered by the same
        // 0.25 that line() removes, so equality means the line starts at the vanilla eye point.
        Vec3 vanilla = MC.player.getEyePosition(0).subtract(new Vec3(0.5, 64.25, 8.5));
        try {
            Vec3 raised = line(hook);
            assertTrue(raised.distanceTo(vanilla) > 0.3, raised.toString());
            // A whack swing of the rod carries the line's origin with it.
            MC.player.attackAnim = 0.5F;
            MC.player.currentSwing = new LivingEntity.SwingDescription(InteractionHand.MAIN_HAND,
                    new SwingAnimation(SwingAnimationType.WHACK, 6));
            Vec3 swung = line(hook);
            MC.player.currentSwing = null;
            MC.player.attackAnim = 0;
            assertTrue(swung.distanceTo(raised) > 0.05, swung.toString());
            // With attack strength at zero the held rod drops, and after 3 ticks the line's origin
            // must sit more than 0.1 below the raised one.
            MC.player.attackStrengthScale = 0;
            HOST.tick(3);
            assertTrue(line(hook).y < raised.y - 0.1);
            ClientConfig.REDUCED_MOTION.set(true);
            // Under reduced motion the origin is exactly the vanilla one.
            assertEquals(vanilla, line(hook));
        } finally {
            ClientConfig.REDUCED_MOTION.set(false);
            MC.player.attackStrengthScale = 1;
            // The hook is discarded, the hand emptied and 3 ticks run, so no rod pose carries into
            // later tests.
            hook.discard();
            MC.player.hands.put(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            HOST.tick(3);
        }
    }

    /** A frame, then the hook's line as the renderer extracts and submits it: from the hook to its origin. */
    private static Vec3 line(FishingHook hook) {
        // The frame runs first so the mod's per-frame hand state is current before the hook is
        // extracted.
        MC.gameRenderer.render(MC.deltaTracker, true);
        FishingHookRenderer renderer = (FishingHookRenderer) MC.getEntityRenderDispatcher().getRenderer(hook);
        FishingHookRenderState state = new FishingHookRenderState();
        renderer.extractRenderState(hook, state, 0);
        SubmitNodeStorage storage = new SubmitNodeStorage();
        renderer.submit(state, new PoseStack(), storage, MC.gameRenderer.gameRenderState().levelRenderState.cameraRenderState);
        // Vertex 1 of the first submitted geometry is the line's far end. The pose stack starts
        // empty, so its coordinates are relative to the hook.
        var end = storage.customGeometry.getFirst().vertices().get(1);
        return new Vec3(end.x, end.y - 0.25, end.z);
    }

    @Test
    void bedPlacesTheCameraAndDrawsOnlyTheArmsThenTheSleepSettleTiltsTheView() {
        BlockPos bed = new BlockPos(3, 64, 0);
        // The bed lies at x 3 facing east, while the player stands at x 0.5.
        HOST.overworld.blocks.put(bed, new BlockState(new BedBlock(), Map.of(BedBlock.FACING, Direction.EAST)));
        assertTrue(ME.startSleeping(bed));
        HOST.tick(5);
        // On the way from where the player stood to the bed, turned away from the vanilla view.
        assertEquals(List.of(), hands());
        double x = MC.gameRenderer.getMainCamera().position().x;
        // Strictly between the two x values, 0.6 to 3.4, so the camera is still moving toward the
        // bed after 5 ticks.
        assertTrue(x > 0.6 && x < 3.4, "camera x " + x);
        assertNotEquals(0.0F, MC.gameRenderer.getMainCamera().yRot());
        var level = MC.gameRenderer.gameRenderState().levelRenderState;
        // The extract and submit events are posted by hand so the mod's own geometry pass can be
        // inspected apart from the frame.
        NeoForge.EVENT_BUS.post(new ExtractLevelRenderStateEvent(level, MC.gameRenderer.gameRenderState().optionsRenderState,
                MC.gameRenderer.getMainCamera(), MC.deltaTracker));
        SubmitNodeStorage storage = new SubmitNodeStorage();
        NeoForge.EVENT_BUS.post(new SubmitCustomGeometryEvent(level, new PoseStack(), storage));
        // That pass draws the two arms that the hand pass left out.
        assertEquals(2, storage.modelParts.size());
        // Seen from outside, the sleeper lies where its own view puts it.
        assertEquals(BedAnimations.localScene(0), HOST.extract(MC.player, 0).getRenderData(BedAnimations.POSE));

        HOST.tick(70);
        // After 70 ticks the camera has settled at the eyes, and the sleep tilt shows only in the
        // computed angles: roll above 0.1 and pitch above 0.05.
        assertEquals(Vec3.ZERO, camera());
        var angles = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(0, 0, 0));
        assertTrue(angles.getRoll() > 0.1 && angles.getPitch() > 0.05);
        // Waking, then 100 ticks and a reset to the starting spot, leave the player standing for
        // later tests.
        ME.stopSleepInBed(false, false);
        HOST.tick(100);
        ME.setPos(0.5, 64, 0.5);
        HOST.tick();
    }

    @Test
    void mountingEasesTheCameraUpFromWhereThePlayerStood() {
        LivingEntity horse = new LivingEntity(EntityType.register("horse"), ME.level()) {};
        // An anonymous LivingEntity of a newly registered type serves as the vehicle, set on both
        // the server and the client player.
        ME.vehicle = MC.player.vehicle = horse;
        HOST.tick();
        ME.setPos(0.5, 65, 0.5);
        HOST.tick(2);
        Vec3 start = camera();
        // Just after mounting, the camera starts between 0.5 and 1 below the eyes, near where the
        // standing player's view was.
        assertTrue(start.y < -0.5 && start.y > -1, start.toString());
        HOST.tick(30);
        // Thirty ticks later the ease has finished and the camera sits at the eyes.
        assertEquals(Vec3.ZERO, camera());
        ME.vehicle = MC.player.vehicle = null;
        ME.setPos(0.5, 64, 0.5);
        HOST.tick(40);
    }
}
