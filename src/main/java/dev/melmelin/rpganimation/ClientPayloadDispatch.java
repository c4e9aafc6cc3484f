/*
 * Forwards each incoming custom payload to the replaceable `receiver` and drops the context; until
 * client setup replaces `receiver`, any payload throws IllegalStateException.
 */
package dev.melmelin.rpganimation;

import java.util.function.Consumer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class ClientPayloadDispatch {
    private ClientPayloadDispatch() {}

    public static Consumer<CustomPacketPayload> receiver = payload -> {
        throw new IllegalStateException("Client payload received without client initialization");
    };

    public static void handle(CustomPacketPayload payload, IPayloadContext context) {
        receiver.accept(payload);
    }
}
