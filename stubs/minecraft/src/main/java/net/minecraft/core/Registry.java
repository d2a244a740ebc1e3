// Stand-in for Minecraft's Registry (the game is not served here): a map from ids to values.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class Registry<T> implements HolderLookup<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> ids = new IdentityHashMap<>();
    private final List<T> byIndex = new ArrayList<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /**
     * A duplicate id here replaces the earlier holder and adds the value to the index list a
     * second time, while the game's registry rejects a duplicate key with an exception.
     */
    public static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        registry.byId.put(id, new Holder.Reference<>(ResourceKey.create(registry.key, id), value));
        registry.ids.put(value, id);
        registry.byIndex.add(value);
        return value;
    }

    public static <T> T register(Registry<? super T> registry, String id, T value) {
        return register(registry, Identifier.parse(id), value);
    }

    public Optional<T> getOptional(Identifier id) {
        return Optional.ofNullable(getValue(id));
    }

    public T getValue(Identifier id) {
        Holder.Reference<T> h = byId.get(id);
        return h == null ? null : h.value();
    }

    public Optional<Holder.Reference<T>> get(Identifier id) {
        return Optional.ofNullable(byId.get(id));
    }

    @Override
    public Optional<Holder.Reference<T>> get(ResourceKey<T> key) {
        return get(key.identifier());
    }

    public Identifier getKey(T value) {
        return ids.get(value);
    }

    public int getId(T value) {
        return byIndex.indexOf(value);
    }

    /** Values by their id as a string, e.g. "galmevik:map". */
    public Codec<T> byNameCodec() {
        return Codec.STRING.comapFlatMap(s -> {
            Identifier id = Identifier.tryParse(s);
            T v = id == null ? null : getValue(id);
            return v == null ? DataResult.error(() -> "Unknown registry key in " + key + ": " + s) : DataResult.success(v);
        }, v -> getKey(v).toString());
    }
}
