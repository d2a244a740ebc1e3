// Stand-in for Minecraft's RegistryAccess (the game is not served here): the registries of a world.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public final class RegistryAccess implements HolderLookup.Provider {
    private final Map<ResourceKey<?>, Registry<?>> registries = new HashMap<>();

    /** Both the client and the integrated server see the same registries. */
    public static final RegistryAccess BUILTIN = BuiltInRegistries.access();

    public <T> RegistryAccess add(ResourceKey<? extends Registry<T>> key, Registry<T> registry) {
        registries.put(key, registry);
        return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        Registry<?> r = registries.get(key);
        if (r == null) {
            throw new IllegalStateException("Missing registry: " + key);
        }
        return (Registry<T>) r;
    }
}
