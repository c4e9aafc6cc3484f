/** Stand-in for DataFixerUpper's Codec, over plain Java data (Boolean, String, List, Map) instead of DynamicOps. */
package com.mojang.serialization;

import java.util.List;

public interface Codec<A> {
    Codec<Boolean> BOOL = of(Boolean.class);
    Codec<String> STRING = of(String.class);

    Object encode(A value);

    A decode(Object data);

    private static <A> Codec<A> of(Class<A> type) {
        return new Codec<>() {
            @Override
            public Object encode(A value) {
                return value;
            }

            @Override
            public A decode(Object data) {
                return type.cast(data);
            }
        };
    }

    default Codec<List<A>> listOf() {
        Codec<A> element = this;
        return new Codec<>() {
            @Override
            public Object encode(List<A> value) {
                return value.stream().map(element::encode).toList();
            }

            @Override
            public List<A> decode(Object data) {
                return ((List<?>) data).stream().map(element::decode).toList();
            }
        };
    }

    default MapCodec<A> fieldOf(String name) {
        return new MapCodec<>(name, this);
    }
}
