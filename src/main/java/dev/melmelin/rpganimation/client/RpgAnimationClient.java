/*
 * Client-only mod entry point. It registers the client config and its in-game configuration
 * screen, and attaches each animation module's registration handler to the mod event bus. It also
 * routes every server payload type to a static handler in the matching client module. All of the
 * modules keep their own static state, so this class only wires them together and holds no state
 * itself.
 */
package dev.melmelin.rpganimation.client;

import dev.melmelin.rpganimation.ActivityBatchPayload;
import dev.melmelin.rpganimation.BasicActionPayload;
import dev.melmelin.rpganimation.BedAnimationPayload;
import dev.melmelin.rpganimation.ContextPayload;
import dev.melmelin.rpganimation.DropPayload;
import dev.melmelin.rpganimation.InventoryPreviewPayload;
import dev.melmelin.rpganimation.ObserverPayload;
import dev.melmelin.rpganimation.PickupPayload;
import dev.melmelin.rpganimation.PreviewPolicyPayload;
import dev.melmelin.rpganimation.SequencePayload;
import dev.melmelin.rpganimation.client.compat.AnimationCompatibility;
import dev.melmelin.rpganimation.client.compat.FirstPersonCompat;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;

@Mod(value = "rpg_animation", dist = Dist.CLIENT)
public final class RpgAnimationClient {
    /**
     * NeoForge supplies the mod event bus and container. Each listener's event type is taken from
     * its method parameter, so every module's register or reload method receives the registration
     * event it declares.
     */
    public RpgAnimationClient(IEventBus bus, ModContainer container) {
        container.registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC);
        // ConfigurationScreen builds its screen from the configs registered on this container,
        // including the client config registered just above.
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
        bus.addListener(RpgAnimationClient::payloads);
        bus.addListener(RpgAnimationClient::setup);
        bus.addListener(AnimationCompatibility::register);
        bus.addListener(ObserverAnimations::register);
        bus.addListener(BedAnimations::register);
        bus.addListener(DropAnimations::register);
        bus.addListener(PickupAnimations::register);
        bus.addListener(BasicAnimations::register);
        bus.addListener(ContextAnimations::register);
        bus.addListener(ActivityAnimations::register);
        bus.addListener(BedArmRenderer::reload);
    }

    private static void setup(FMLClientSetupEvent event) {
        // enqueueWork defers the body to the main thread after parallel setup.
        // FirstPersonCompat.register is called only when a mod with id "firstperson" is loaded.
        event.enqueueWork(() -> {
            if (ModList.get().isLoaded("firstperson"))
                FirstPersonCompat.register();
        });
    }

    /**
     * Each handler forwards the payload to one module and ignores the context. A batch payload is
     * unpacked into one ActivityAnimations.accept call per update, in list order.
     */
    private static void payloads(RegisterClientPayloadHandlersEvent event) {
        event.register(InventoryPreviewPayload.TYPE,
                (payload, context) -> InventoryScreenPreview.accept(payload));
        event.register(ActivityBatchPayload.TYPE,
                (payload, context) -> payload.updates().forEach(ActivityAnimations::accept));
        event.register(PreviewPolicyPayload.TYPE,
                (payload, context) -> InventoryScreenPreview.policy(payload));
        event.register(BasicActionPayload.TYPE,
                (payload, context) -> BasicAnimations.accept(payload));
        event.register(ContextPayload.TYPE,
                (payload, context) -> ContextAnimations.accept(payload));
        event.register(PickupPayload.TYPE,
                (payload, context) -> PickupAnimations.accept(payload));
        event.register(DropPayload.TYPE,
                (payload, context) -> DropAnimations.accept(payload));
        event.register(BedAnimationPayload.TYPE,
                (payload, context) -> BedAnimations.accept(payload));
        event.register(ObserverPayload.TYPE,
                (payload, context) -> ObserverAnimations.accept(payload));
        // The start flag selects the intro call: true requests the intro, and false ends it
        // through finish with false.
        event.register(SequencePayload.TYPE,
                (payload, context) -> {
                    if (payload.start()) IntroController.request();
                    else IntroController.finish(false);
                });
    }
}
