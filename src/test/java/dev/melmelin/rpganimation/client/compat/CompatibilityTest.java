/*
 * Tests how the animation code gives way to other mods. Some take over a player's body (ragdolls,
 * carrying, corpses, a hidden body), some own certain actions (Punchy, Better Combat, extra owner
 * ids), backpack mods feed the equip action and preview bounds, and one is a first-person model
 * mod. The first static block marks those mod ids loaded before the host starts; the second ticks
 * through the local intro and moves SELF away. Config changes go through set(), which records the
 * old value so the @AfterEach can put it back. posed() renders an avatar and reads its arm
 * rotations; body() and local() ask AnimationCompatibility directly.
 */
package dev.melmelin.rpganimation.client.compat;

import static dev.melmelin.rpganimation.animation.AnimationPreference.BETTER_COMBAT;
import static dev.melmelin.rpganimation.animation.AnimationPreference.PUNCHY;
import static dev.melmelin.rpganimation.animation.AnimationPreference.RPG;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.raiiiden.ragdollified.api.RagdollifiedApi;
import com.tiviacz.travelersbackpack.attachment.AttachmentUtils;
import com.tiviacz.travelersbackpack.client.screens.UpgradeSlot;
import com.tiviacz.travelersbackpack.client.screens.widgets.WidgetBase;
import com.zigythebird.playeranim.api.PlayerAnimationAccess;
import de.maxhenkel.corpse.entities.DummyPlayer;
import de.sarocesch.sarosragdoll.ragdoll.RagdollEntity;
import dev.melmelin.rpganimation.BasicActionPayload;
import dev.melmelin.rpganimation.ServerConfig;
import dev.melmelin.rpganimation.TestPlayers;
import dev.melmelin.rpganimation.animation.AnimationPreference;
import dev.melmelin.rpganimation.animation.BasicAction;
import dev.melmelin.rpganimation.animation.GuiBounds;
import dev.melmelin.rpganimation.client.ClientConfig;
import dev.melmelin.rpganimation.client.PreviewScreens;
import dev.tr7zw.firstperson.FirstPersonModelCore;
import dev.tr7zw.firstperson.LogicHandler;
import dev.tr7zw.firstperson.api.ActivationHandler;
import dev.tr7zw.firstperson.api.FirstPersonAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.bettercombat.client.animation.AttackAnimationStack;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.GameHost;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import net.p3pp3rf1y.sophisticatedbackpacks.client.gui.BackpackScreen;
import net.p3pp3rf1y.sophisticatedbackpacks.util.PlayerInventoryProvider;
import tschipp.carryon.common.carry.CarryOnDataManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 17: animation ownership and the other mods' handoffs, with every such mod present. */
class CompatibilityTest {
    static {
        // Marked before the host starts: the mod reads which mods are present once.
        ModList.get().loaded.addAll(List.of("punchy", "bettercombat", "saros_ragdoll", "ragdollified", "carryon",
                "corpse", "firstperson", "sophisticatedbackpacks", "travelersbackpack"));
    }

    private static final GameHost HOST = GameHost.get();
    private static final ServerPlayer SELF = HOST.join("Self");
    /**
     * JUnit makes a fresh instance per test by default, so this list holds only the current test's
     * undo steps.
     */
    private final List<Runnable> restore = new ArrayList<>();

    static {
        // The local player's first-login intro starts at tick 40; stepping away ends it.
        HOST.tick(40);
        SELF.setPos(3, 64, 0.5);
        HOST.tick();
    }

    @AfterEach
    void restore() {
        // Reversed, so the earliest saved value of a setting is applied last. Example:
        // BETTER_COMBAT_HANDOFF set false then true saves true, then false; run backwards it ends
        // true.
        restore.reversed().forEach(Runnable::run);
    }

    private <T> void set(ModConfigSpec.ConfigValue<T> value, T to) {
        // Read before the overwrite, so the undo holds the value in force before this call.
        T was = value.get();
        restore.add(() -> value.set(was));
        value.set(to);
    }

    private void owner(String action, AnimationPreference preference) {
        set(ClientConfig.ACTION_OWNERS.get(action), preference);
    }

    /** A remote player waving, as the local client sees it. */
    private static AbstractClientPlayer waving(String name) {
        ServerPlayer actor = HOST.join(name);
        // No failures means the server accepted the command, and the 10 ticks let the wave reach
        // the client.
        assertTrue(HOST.command(actor, "rpganimation gesture wave").failures.isEmpty());
        HOST.tick(10);
        return TestPlayers.avatar(actor);
    }

    /** Draws the avatar in one frame and tells whether an RPG pose moved its arms. */
    private static boolean posed(AbstractClientPlayer avatar) {
        // Pre and Post frame events wrap the draw as they would a real frame.
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Pre());
        ModelPart root = HOST.render(avatar, 0).modelParts.getFirst().part();
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Post());
        // Only the arms' xRot is read: a nonzero value on either arm counts as posed.
        return root.getChild("right_arm").xRot != 0 || root.getChild("left_arm").xRot != 0;
    }

    private static boolean body(AbstractClientPlayer avatar, String action) {
        // The render state is extracted at partial tick 0 and asked whether this body action may
        // play.
        return AnimationCompatibility.bodyAllowed(HOST.extract(avatar, 0), action);
    }

    private static boolean local(String action) {
        // Asks whether the local player's own first-person presentation of the action may play.
        return AnimationCompatibility.localPresentationAllowed(action);
    }

    @Test
    void anotherModHoldingThePlayerTakesThePoseUntilItLetsGo() {
        AbstractClientPlayer avatar = waving("Hidden");
        assertTrue(posed(avatar));
        // While Ragdollified lists the avatar, no pose reaches the model; once removed, the wave
        // shows again.
        RagdollifiedApi.HIDDEN.add(avatar);
        assertFalse(posed(avatar));
        RagdollifiedApi.HIDDEN.remove(avatar);
        assertTrue(posed(avatar));
    }

    @Test
    void punchyBetterCombatAndExtraOwnersTakeTheActionsTheOwnerSettingsGiveThem() {
        // Punchy: first-person actions it covers yield under AUTO, every first-person action under PUNCHY.
        assertFalse(local("land_soft"));
        assertFalse(local("inspect_sword"));
        assertTrue(local("nod"));
        owner("nod", PUNCHY);
        assertFalse(local("nod"));
        owner("land_soft", RPG);
        assertTrue(local("land_soft"));
        // The owner key inspect governs inspect_sword, so keeping it for RPG lets inspect_sword
        // play.
        owner("inspect", RPG);
        assertTrue(local("inspect_sword"));
        set(ClientConfig.PUNCHY_HANDOFF, false);
        // With the Punchy handoff off, nod plays even though its owner setting still says PUNCHY.
        assertTrue(local("nod"));

        // Better Combat: unknown attack state yields combat actions; a running attack also yields details.
        AbstractClientPlayer fighter = waving("Fighter");
        // With no Better Combat layer on the fighter, swing yields while land_hard and wave play.
        assertTrue(body(fighter, "land_hard"));
        assertFalse(body(fighter, "swing"));
        assertTrue(body(fighter, "wave"));
        AttackAnimationStack attack = new AttackAnimationStack();
        // Adding an inactive attack layer makes the attack state known, so swing plays again.
        PlayerAnimationAccess.LAYERS.put(fighter, Map.of(Identifier.fromNamespaceAndPath("bettercombat", "attack"),
                attack));
        assertTrue(body(fighter, "swing"));
        attack.active = true;
        assertFalse(body(fighter, "swing"));
        // A running attack takes swing and also stops the wave pose, while land_hard keeps playing
        // until its owner is set to BETTER_COMBAT.
        assertFalse(posed(fighter));
        assertTrue(body(fighter, "land_hard"));
        owner("land_hard", BETTER_COMBAT);
        assertFalse(body(fighter, "land_hard"));
        owner("wave", RPG);
        assertTrue(posed(fighter));
        set(ClientConfig.BETTER_COMBAT_HANDOFF, false);
        // With the handoff off, both swing and land_hard play.
        assertTrue(body(fighter, "swing"));
        assertTrue(body(fighter, "land_hard"));
        owner("wave", PUNCHY);
        // A PUNCHY owner on wave leaves the remote fighter posed.
        assertTrue(posed(fighter));

        // The local player's weapon swing counts as a running attack.
        set(ClientConfig.BETTER_COMBAT_HANDOFF, true);
        PlayerAnimationAccess.LAYERS.put(HOST.minecraft.player, Map.of(
                Identifier.fromNamespaceAndPath("bettercombat", "attack"), new AttackAnimationStack()));
        // The local player's attack layer is inactive, so sprint_recovery plays until a weapon
        // swing is in progress.
        assertTrue(local("sprint_recovery"));
        HOST.minecraft.weaponSwingInProgress = true;
        restore.add(() -> HOST.minecraft.weaponSwingInProgress = false);
        assertFalse(local("sprint_recovery"));

        // A present additional owner takes everything, even actions kept for RPG; an absent one nothing.
        set(ClientConfig.ADDITIONAL_ANIMATION_OWNERS, List.of("emotecraft"));
        // emotecraft is not in the loaded list, so it takes nothing.
        assertTrue(posed(fighter));
        set(ClientConfig.ADDITIONAL_ANIMATION_OWNERS, List.of("emotecraft", "carryon"));
        // carryon is loaded, so it takes the wave pose, and local land_soft yields even though its
        // owner is RPG.
        assertFalse(posed(fighter));
        assertFalse(local("land_soft"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void ragdollCarryAndCorpseHandoffsEachFollowTheirSwitchAndFailAlone() {
        AbstractClientPlayer avatar = waving("Ragdoll");
        RagdollEntity body = new RagdollEntity(HOST.minecraft.level, avatar.getId());
        RagdollEntity.ACTIVE.add(body);
        // A Saros ragdoll built for the avatar's id takes the pose until its handoff is switched
        // off.
        assertFalse(posed(avatar));
        set(ClientConfig.SAROS_HANDOFF, false);
        assertTrue(posed(avatar));
        set(ClientConfig.SAROS_HANDOFF, true);

        // The ragdoll is removed first, so only the carry state decides the next check.
        CarryOnDataManager.getCarryData(avatar).carrying = true;
        RagdollEntity.ACTIVE.remove(body);
        assertFalse(posed(avatar));
        set(ClientConfig.CARRY_ON_HANDOFF, false);
        assertTrue(posed(avatar));
        set(ClientConfig.CARRY_ON_HANDOFF, true);

        // A corpse of the player is left alone; the player itself stays animated.
        DummyPlayer corpse = new DummyPlayer(HOST.minecraft.level, new GameProfile(avatar.getUUID(), "Ragdoll"));
        CarryOnDataManager.getCarryData(avatar).carrying = false;
        assertTrue(posed(avatar));
        assertFalse(posed(corpse));
        set(ClientConfig.CORPSE_HANDOFF, false);
        assertTrue(posed(corpse));
        set(ClientConfig.CORPSE_HANDOFF, true);

        // A mod answering wrongly turns its own adapter off for the session, and only its own.
        ((List<Object>) (List<?>) RagdollEntity.ACTIVE).addFirst("broken");
        ((Map<Object, Object>) (Map<?, ?>) CarryOnDataManager.DATA).put(avatar, "broken");
        assertTrue(posed(avatar));
        RagdollEntity.ACTIVE.set(0, body);
        CarryOnDataManager.DATA.remove(avatar);
        CarryOnDataManager.getCarryData(avatar).carrying = true;
        // With valid data back, neither the ragdoll nor the carry holds the avatar, so both
        // adapters stay off; the corpse check shows that adapter still working.
        assertTrue(posed(avatar));
        assertFalse(posed(corpse));
        RagdollifiedApi.HIDDEN.add(avatar);
        // Ragdollified is unaffected and still takes the pose.
        assertFalse(posed(avatar));
        RagdollifiedApi.HIDDEN.remove(avatar);
        RagdollEntity.ACTIVE.clear();
    }

    @Test
    void aNewlyWornBackpackOfEitherModPlaysTheEquipAction() {
        ServerPlayer hiker = HOST.join("Hiker");
        HOST.tick(5);
        PlayerInventoryProvider.get().worn.put(hiker, backpack("sophisticatedbackpacks:backpack"));
        HOST.tick(5);
        // The payload count is cumulative for the player, so each newly worn backpack adds one.
        assertEquals(1L, equips(hiker));
        AttachmentUtils.WEARING.put(hiker, backpack("travelersbackpack:standard"));
        HOST.tick(5);
        assertEquals(2L, equips(hiker));
        // A switched-off adapter and a backpack taken off play nothing.
        set(ServerConfig.TRAVELERS_BACKPACK, false);
        AttachmentUtils.WEARING.put(hiker, backpack("travelersbackpack:gold"));
        PlayerInventoryProvider.get().worn.put(hiker, ItemStack.EMPTY);
        HOST.tick(5);
        // Travelers' adapter is off and the Sophisticated backpack is taken off, so the count
        // stays at 2.
        assertEquals(2L, equips(hiker));
    }

    private static ItemStack backpack(String id) {
        // Registering under the exact id is what lets the adapters recognise the item as a
        // backpack.
        return new ItemStack(BuiltInRegistries.ITEM.register(Identifier.tryParse(id), new Item()), 1);
    }

    private static long equips(ServerPlayer player) {
        // Only active BACKPACK_EQUIP payloads are counted.
        return PacketDistributor.received(player.getUUID()).stream().filter(p -> p instanceof BasicActionPayload b
                && b.active() && b.kind() == BasicAction.BACKPACK_EQUIP.ordinal()).count();
    }

    @Test
    void backpackPanelsGrowThePreviewBoundsWithinTheScreen() {
        BackpackScreen sophisticated = new BackpackScreen(null, Component.literal("Backpack"));
        sophisticated.init(HOST.minecraft, 400, 300);
        sophisticated.settingsTabControl.tabRectangles.add(new Rect2i(288, 70, 130, 20));
        sophisticated.upgradeSlotsRectangle = Optional.of(new Rect2i(90, 80, 22, 60));
        // The window is 112,67 with size 176×166. The upgrade slots move the left edge to 90. The
        // tab ends at x 418 and is cut to the 400-wide screen, which gives a width of 310.
        assertEquals(new GuiBounds(90, 67, 310, 166), PreviewScreens.bounds(sophisticated));

        var traveler = new com.tiviacz.travelersbackpack.client.screens.BackpackScreen(null, Component.literal("B"));
        traveler.init(HOST.minecraft, 400, 300);
        traveler.mappedWidgets.put(0, new WidgetBase(288, 60, 20, 20));
        UpgradeSlot hidden = new UpgradeSlot(50, 67, 20, 20);
        hidden.hidden = true;
        traveler.upgradeSlots.add(hidden);
        traveler.upgradeSlots.add(new UpgradeSlot(100, 240, 12, 12));
        // The hidden slot is skipped. Left 100 comes from the visible slot, top 60 from the
        // widget, right 308 from the widget, and bottom 252 from the slot, which gives a size of
        // 208×192.
        assertEquals(new GuiBounds(100, 60, 208, 192), PreviewScreens.bounds(traveler));
        set(ClientConfig.TRAVELER_PREVIEWS, false);
        // With Traveler previews off, this screen gets no bounds.
        assertNull(PreviewScreens.bounds(traveler));
        set(ClientConfig.TRAVELER_PREVIEWS, true);

        // A panel the code cannot read falls back to the window, for that mod only.
        traveler.mappedWidgets.put(1, new WidgetBase(0, 0, 1, 1) {
            @Override
            public int[] getWidgetSizeAndPos() {
                // Two ints cannot be read as a size and a position, so the Traveler's screen falls
                // back to its window.
                return new int[] {0, 0};
            }
        });
        assertEquals(new GuiBounds(112, 67, 176, 166), PreviewScreens.bounds(traveler));
        // The Sophisticated screen keeps its panel bounds.
        assertEquals(new GuiBounds(90, 67, 310, 166), PreviewScreens.bounds(sophisticated));
    }

    @Test
    void firstPersonModelKeepsTheAnimatedHandsInView() {
        ActivationHandler handler = FirstPersonAPI.getPlayerHandlers().getFirst();
        LogicHandler logic = FirstPersonModelCore.instance.getLogicHandler();
        // Dynamic hands are switched on so the gesture below has a setting to override.
        logic.dynamicHands = true;
        assertFalse(handler.preventFirstperson());
        assertFalse(logic.showVanillaHands());
        assertTrue(logic.dynamicHandsEnabled());

        assertTrue(HOST.command(SELF, "rpganimation gesture nod").failures.isEmpty());
        HOST.tick(5);
        // While the nod plays, the first-person model is held off, the vanilla hands show, and
        // dynamic hands read as off.
        assertTrue(handler.preventFirstperson());
        assertTrue(logic.showVanillaHands());
        assertFalse(logic.dynamicHandsEnabled());
        // The mod's own setting is still read through the forced one.
        assertTrue(FirstPersonCompat.hidesRestingHands());

        set(ClientConfig.FIRST_PERSON_COMPATIBILITY, false);
        // With compatibility off, the mod's own answers return while the nod may still be playing.
        assertFalse(handler.preventFirstperson());
        assertFalse(logic.showVanillaHands());
        assertTrue(logic.dynamicHandsEnabled());
        // Set directly rather than through set(), so it is put back by hand.
        logic.dynamicHands = false;
    }
}
