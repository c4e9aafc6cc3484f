/** Stand-in for NeoForge's RegisterClientPayloadHandlersEvent: keeps the client's handler per client-bound payload type. */
package net.neoforged.neoforge.client.network.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * Unlike NeoForge's mod-bus event, this one does not implement IModBusEvent.
 */
public class RegisterClientPayloadHandlersEvent extends Event {
    public final Map<CustomPacketPayload.Type<?>, IPayloadHandler<?>> handlers = new LinkedHashMap<>();

    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, IPayloadHandler<T> handler) {
        if (handlers.putIfAbsent(type, handler) != null) throw new IllegalStateException("Client handler registered twice: " + type);
    }
}
