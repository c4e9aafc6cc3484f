/** Stand-in for DataFixerUpper's Codec: only the shapes the mod names; nothing here saves data. */
package com.mojang.serialization;

import java.util.List;

public interface Codec<A> {
    Codec<Boolean> BOOL = new Codec<>() {};
    Codec<String> STRING = new Codec<>() {};

    default Codec<List<A>> listOf() {
        return new Codec<>() {};
    }

    default MapCodec<A> fieldOf(String name) {
        return new MapCodec<>();
    }
}
