/** Stand-in for DataFixerUpper's MapCodec: a codec stored under one named field; nothing here saves data. */
package com.mojang.serialization;

public final class MapCodec<A> {
}
