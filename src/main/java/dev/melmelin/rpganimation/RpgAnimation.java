/*
 * Registers the mod's synced server config, two per-player data attachments and the network
 * payloads with their directions. Attachments are queued on a deferred register that the
 * constructor hooks to the mod bus, so their holders resolve only once registration runs.
 * Server-bound payloads get handlers that act only when the sender is a ServerPlayer, then pass
 * that player to the matching server class. Client-bound payloads are registered with their codec
 * alone.
 */
package dev.melmelin.rpganimation;

import com.mojang.serialization.Codec;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

@Mod(RpgAnimation.ID)
public final class RpgAnimation {
    public static final String ID = "rpg_animation";

    private static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, ID);

    /**
     * Per-player flag that starts false. It is saved under the field seen, and copyOnDeath carries
     * it to the respawned player, so a death does not reset it.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Boolean>> INTRO_SEEN =
            ATTACHMENTS.register("intro_seen", () -> AttachmentType.builder(() -> false)
                    .serialize(Codec.BOOL.fieldOf("seen"))
                    .copyOnDeath()
                    .build());

    /**
     * Per-player list of strings, saved under items and kept across death. The default is
     * List.of(), which cannot be modified, so a changed list has to be stored as a new value
     * rather than added to in place.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<List<String>>> DISCOVERIES =
            ATTACHMENTS.register("discoveries", () -> AttachmentType.builder(() -> List.<String>of())
                    .serialize(Codec.STRING.listOf().fieldOf("items"))
                    .copyOnDeath()
                    .build());

    public RpgAnimation(IEventBus bus, ModContainer container) {
        // Registered as SYNCED, so the server's values are sent to connecting clients.
        container.registerConfig(ModConfig.Type.SYNCED, ServerConfig.SPEC);
        // Hooks the deferred register to the mod bus so both attachment types are created during
        // registry registration.
        ATTACHMENTS.register(bus);
        bus.addListener(RpgAnimation::registerPayloads);
    }

    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // Every payload below shares this version string, and client and server must register the
        // same one for the channel to be accepted.
        PayloadRegistrar registrar = event.registrar("19");
        // The payload's contents are not read; only the sending player is passed on.
        registrar.playToServer(PageTurnRequest.TYPE, PageTurnRequest.CODEC, (payload, context) -> {
            if (context.player() instanceof ServerPlayer player) {
                BasicActionServer.page(player);
            }
        });
        registrar.playToClient(BasicActionPayload.TYPE, BasicActionPayload.CODEC);
        registrar.playToClient(SequencePayload.TYPE, SequencePayload.CODEC);
        registrar.playToClient(ObserverPayload.TYPE, ObserverPayload.CODEC);
        registrar.playToClient(BedAnimationPayload.TYPE, BedAnimationPayload.CODEC);
        registrar.playToClient(DropPayload.TYPE, DropPayload.CODEC);
        registrar.playToClient(PickupPayload.TYPE, PickupPayload.CODEC);
        registrar.playToClient(InventoryPreviewPayload.TYPE, InventoryPreviewPayload.CODEC);
        registrar.playToServer(InventoryPreviewRequest.TYPE, InventoryPreviewRequest.CODEC, (payload, context) -> {
            if (context.player() instanceof ServerPlayer player) {
                InventoryPreviewServer.accept(player, payload);
            }
        });
        registrar.playToClient(ActivityBatchPayload.TYPE, ActivityBatchPayload.CODEC);
        registrar.playToClient(PreviewPolicyPayload.TYPE, PreviewPolicyPayload.CODEC);
        registrar.playToServer(SubscriptionRequest.TYPE, SubscriptionRequest.CODEC, (payload, context) -> {
            if (context.player() instanceof ServerPlayer player) ActivityServer.subscribe(player, payload);
        });
        registrar.playToServer(ActivityRequest.TYPE, ActivityRequest.CODEC, (payload, context) -> {
            if (context.player() instanceof ServerPlayer player) ActivityServer.accept(player, payload);
        });
        registrar.playToClient(ContextPayload.TYPE, ContextPayload.CODEC);
        registrar.playToServer(PocketRequest.TYPE, PocketRequest.CODEC, (payload, context) -> {
            if (context.player() instanceof ServerPlayer player) ContextAnimationServer.pockets(player);
        });
        registrar.playToServer(PreviewPayload.TYPE, PreviewPayload.CODEC, (payload, context) -> {
            if (context.player() instanceof ServerPlayer player) IntroServer.preview(player);
        });
        registrar.playToServer(FinishPayload.TYPE, FinishPayload.CODEC, (payload, context) -> {
            if (context.player() instanceof ServerPlayer player) IntroServer.clientFinished(player);
        });
    }
}
