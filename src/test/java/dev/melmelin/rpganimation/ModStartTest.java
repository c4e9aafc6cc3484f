/*
 * Checks that the mod started in the host with what it registers: a config spec for each type, a
 * config screen factory, two player data attachments with their defaults, 22 event subscribers and
 * 17 payload types at version "19" on both sides. It then compares the mixin names in the mixins
 * JSON with the merged methods and added interfaces of the target classes. A second test requires
 * every config value to have an entry in the English language file.
 */
package dev.melmelin.rpganimation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.melmelin.rpganimation.client.ClientConfig;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.GameHost;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;

/** Job 1, the mod's start in the host. */
class ModStartTest {
    private static final GameHost HOST = GameHost.get();

    @Test
    void modLoadsWithConfigsAttachmentsPayloadsSubscribersAndMixins() throws Exception {
        assertTrue(ModList.get().isLoaded(RpgAnimation.ID));
        // The server spec must be registered as SYNCED and the client spec as CLIENT.
        assertEquals(ServerConfig.SPEC, HOST.container.configs.get(ModConfig.Type.SYNCED));
        assertEquals(ClientConfig.SPEC, HOST.container.configs.get(ModConfig.Type.CLIENT));
        assertNotNull(HOST.container.extensionPoints.get(IConfigScreenFactory.class));
        // A new player starts with the intro unseen and an empty discovery list.
        assertFalse(RpgAnimation.INTRO_SEEN.get().defaultValue.get());
        assertEquals(List.of(), RpgAnimation.DISCOVERIES.get().defaultValue.get());
        // An exact count, so adding or removing an event handler means changing this number.
        assertEquals(22, HOST.subscribers.size());

        List<CustomPacketPayload.Type<?>> types = List.of(ActivityBatchPayload.TYPE, ActivityRequest.TYPE,
                BasicActionPayload.TYPE, BedAnimationPayload.TYPE, ContextPayload.TYPE, DropPayload.TYPE,
                FinishPayload.TYPE, InventoryPreviewPayload.TYPE, InventoryPreviewRequest.TYPE, ObserverPayload.TYPE,
                PageTurnRequest.TYPE, PickupPayload.TYPE, PocketRequest.TYPE, PreviewPayload.TYPE,
                PreviewPolicyPayload.TYPE, SequencePayload.TYPE, SubscriptionRequest.TYPE);
        for (CustomPacketPayload.Type<?> type : types) {
            // Each type is looked up in both the server-bound and the client-bound registries, and
            // each must carry version "19".
            PayloadRegistrar server = PacketDistributor.registrar(PacketDistributor.serverPayloads, type);
            PayloadRegistrar client = PacketDistributor.registrar(PacketDistributor.clientPayloads, type);
            assertEquals("19", server.version);
            assertEquals("19", client.version);
        }

        // Every mixin of the config shows in its target, as a merged method or an added interface.
        Set<String> listed = listedMixins();
        Set<String> applied = new HashSet<>();
        // The targets are game classes plus one class outside the game's packages, and each must
        // load through Class.forName.
        for (String target : List.of("net.minecraft.server.level.ServerPlayerGameMode",
                "net.minecraft.world.item.BlockItem", "net.minecraft.world.inventory.LecternMenu",
                "net.minecraft.world.entity.LivingEntity", "net.minecraft.world.item.FishingRodItem",
                "net.minecraft.world.entity.projectile.FishingHook", "net.minecraft.server.level.ServerPlayer",
                "net.minecraft.client.gui.components.PlayerTabOverlay", "net.minecraft.client.Camera",
                "net.minecraft.client.gui.screens.ChatScreen", "net.minecraft.client.player.ClientInput",
                "net.minecraft.client.renderer.GameRenderer",
                "net.minecraft.client.renderer.FirstPersonHandsAndItemsRenderer",
                "net.minecraft.client.renderer.entity.FishingHookRenderer",
                "net.minecraft.client.gui.screens.inventory.BookViewScreen",
                "net.minecraft.client.gui.screens.inventory.BookEditScreen", "net.minecraft.client.model.HumanoidModel",
                "net.minecraft.client.model.player.PlayerModel",
                "net.minecraft.client.renderer.entity.player.AvatarRenderer", "dev.tr7zw.firstperson.LogicHandler")) {
            Class<?> type = Class.forName(target);
            for (Method method : type.getDeclaredMethods()) {
                MixinMerged merged = method.getAnnotation(MixinMerged.class);
                // A merged method carries its mixin's full class name; only the part after the
                // last dot is kept, to match the simple names in the JSON.
                if (merged != null) applied.add(merged.mixin().substring(merged.mixin().lastIndexOf('.') + 1));
            }
            // Interface names count as applied mixins, which also collects unrelated interfaces of
            // the target.
            for (Class<?> added : type.getInterfaces()) applied.add(added.getSimpleName());
        }
        // Intersecting with the listed names drops those unrelated interfaces, so the final
        // comparison covers only mixins named in the config.
        applied.retainAll(listedMixins());
        assertEquals(listed, applied);
    }

    /** The config screen names each value by its translation key, or by the mod's prefix and the value's name. */
    @Test
    void everyConfigValueHasAnEnglishName() throws IOException {
        JsonObject english;
        try (InputStream in = RpgAnimation.class.getResourceAsStream("/assets/rpg_animation/lang/en_us.json")) {
            // The language file is read from the classpath and parsed as a UTF-8 JSON object.
            english = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        for (ModConfigSpec spec : List.of(ServerConfig.SPEC, ClientConfig.SPEC)) {
            for (ModConfigSpec.ConfigValue<?> value : spec.values) {
                // Without an explicit translation key, the key is the mod id, then
                // ".configuration.", then the last element of the value's path.
                String key = value.translation != null ? value.translation
                        : RpgAnimation.ID + ".configuration." + value.path.getLast();
                // The key is also the failure message, so a failure names the missing entry.
                assertTrue(english.has(key), key);
            }
        }
    }

    private static Set<String> listedMixins() throws IOException {
        try (InputStream in = RpgAnimation.class.getResourceAsStream("/rpg_animation.mixins.json")) {
            String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // Every quoted string that starts with a capital letter and holds only letters counts
            // as a mixin name; strings with dots, digits or underscores, or with a lowercase first
            // letter, are not matched.
            return Pattern.compile("\"([A-Z][A-Za-z]+)\"").matcher(json).results().map(m -> m.group(1))
                    .collect(Collectors.toCollection(HashSet::new));
        }
    }
}
