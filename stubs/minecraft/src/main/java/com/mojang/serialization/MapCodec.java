// Stand-in for Mojang's DataFixerUpper serialization (not served here): codec for map fields.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.Function;

public abstract class MapCodec<A> {
    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, T map);

    /** Adds this codec's fields for {@code value} to {@code prefix}. */
    public abstract <T> DataResult<T> encode(A value, DynamicOps<T> ops, T prefix);

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    /** Codec for a whole map of just these fields. */
    public Codec<A> codec() {
        return new Codec<>() {
            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                return decode(ops, input);
            }

            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
                return encode(value, ops, ops.emptyMap());
            }
        };
    }
}
