/** Stand-in for Minecraft's StreamCodec: writes a value to a buffer and reads it back. */
package net.minecraft.network.codec;

import java.util.function.BiConsumer;
import java.util.function.Function;

public interface StreamCodec<B, V> {
    void encode(B buffer, V value);

    V decode(B buffer);

    static <B, V> StreamCodec<B, V> of(BiConsumer<B, V> encoder, Function<B, V> decoder) {
        return new StreamCodec<>() {
            @Override
            public void encode(B buffer, V value) {
                encoder.accept(buffer, value);
            }

            @Override
            public V decode(B buffer) {
                return decoder.apply(buffer);
            }
        };
    }

    /** Writes nothing and always reads back the one value; encoding any other value is an error. */
    static <B, V> StreamCodec<B, V> unit(V value) {
        return of((buffer, given) -> {
            if (!given.equals(value)) {
                throw new IllegalStateException("Can't encode '" + given + "', expected '" + value + "'");
            }
        }, buffer -> value);
    }

    static <B, C, T1> StreamCodec<B, C> composite(StreamCodec<? super B, T1> codec, Function<C, T1> getter, Function<T1, C> factory) {
        return of((buffer, value) -> codec.encode(buffer, getter.apply(value)), buffer -> factory.apply(codec.decode(buffer)));
    }
}
