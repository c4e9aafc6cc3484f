/** Stand-in for NeoForge's PayloadRegistrar: keeps the network version and, per payload type, its codec and server handler. */
package net.neoforged.neoforge.network.registration;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    public final String version;
    public final Map<CustomPacketPayload.Type<?>, Entry<?>> payloads = new LinkedHashMap<>();

    /**
     * The version is only stored here, whereas NeoForge compares it with the other side's when the
     * connection is negotiated.
     */
    public PayloadRegistrar(String version) {
        this.version = version;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
        return add(type, new Entry<>(codec, null));
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(type, new Entry<>(codec, handler));
    }

    private PayloadRegistrar add(CustomPacketPayload.Type<?> type, Entry<?> entry) {
        if (payloads.putIfAbsent(type, entry) != null) throw new IllegalStateException("Payload registered twice: " + type);
        return this;
    }

    /** Server-bound payloads carry their handler; client-bound ones (serverHandler null) get theirs on the client. */
    public record Entry<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> serverHandler) {
    }
}
