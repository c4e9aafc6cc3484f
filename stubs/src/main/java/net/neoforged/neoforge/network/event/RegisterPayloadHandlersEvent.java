/** Stand-in for NeoForge's RegisterPayloadHandlersEvent: keeps the registrars the mods ask for. */
package net.neoforged.neoforge.network.event;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class RegisterPayloadHandlersEvent extends Event {
    public final List<PayloadRegistrar> registrars = new ArrayList<>();

    /**
     * As in NeoForge, each call makes a new registrar, but here it is also kept in registrars for
     * PacketDistributor to search.
     */
    public PayloadRegistrar registrar(String version) {
        PayloadRegistrar registrar = new PayloadRegistrar(version);
        registrars.add(registrar);
        return registrar;
    }
}
