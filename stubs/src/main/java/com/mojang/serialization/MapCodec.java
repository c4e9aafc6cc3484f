/** Stand-in for DataFixerUpper's MapCodec: a codec stored under one named field of a map. */
package com.mojang.serialization;

import java.util.Map;

public record MapCodec<A>(String name, Codec<A> codec) {
    public Map<String, Object> encode(A value) {
        return Map.of(name, codec.encode(value));
    }

    public A decode(Map<String, ?> data) {
        return codec.decode(data.get(name));
    }
}
