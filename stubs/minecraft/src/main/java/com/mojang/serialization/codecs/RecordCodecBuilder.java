// Stand-in for Mojang's DataFixerUpper serialization (not served here): record codecs.
package com.mojang.serialization.codecs;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import java.util.function.BiFunction;
import java.util.function.Function;

/** A field of O: its MapCodec and getter. */
public final class RecordCodecBuilder<O, F> {
    private final Function<O, F> getter;
    private final MapCodec<F> codec;

    private RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) {
        this.getter = getter;
        this.codec = codec;
    }

    // for MapCodec.forGetter
    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>(getter, codec);
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        return builder.apply(new Instance<>()).codec;
    }

    public static final class Instance<O> {
        private Instance() {}

        /**
         * Only two fields can be grouped here, whereas DataFixerUpper's Instance has group
         * overloads for one to sixteen fields.
         */
        public <F1, F2> P2<O, F1, F2> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
            return new P2<>(f1, f2);
        }

        public <F> F stable(F f) {
            return f;
        }
    }

    public static final class P2<O, F1, F2> {
        private final RecordCodecBuilder<O, F1> f1;
        private final RecordCodecBuilder<O, F2> f2;

        private P2(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
            this.f1 = f1;
            this.f2 = f2;
        }

        public RecordCodecBuilder<O, O> apply(Instance<O> instance, BiFunction<F1, F2, O> function) {
            MapCodec<O> codec = new MapCodec<>() {
                public <T> DataResult<O> decode(DynamicOps<T> ops, T map) {
                    return f1.codec.decode(ops, map)
                            .flatMap(a -> f2.codec.decode(ops, map).map(b -> function.apply(a, b)));
                }

                public <T> DataResult<T> encode(O value, DynamicOps<T> ops, T prefix) {
                    return f1.codec.encode(f1.getter.apply(value), ops, prefix)
                            .flatMap(p -> f2.codec.encode(f2.getter.apply(value), ops, p));
                }
            };
            return new RecordCodecBuilder<>(Function.identity(), codec);
        }
    }
}
