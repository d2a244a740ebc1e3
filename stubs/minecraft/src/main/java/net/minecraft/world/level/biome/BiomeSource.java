// Stand-in for Minecraft's BiomeSource (the game is not served here): only fixed sources exist, saved by
// their biome id.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.levelgen.RandomState;

public abstract class BiomeSource {
    /**
     * Reads and writes a bare biome id; Minecraft's codec dispatches on a type field.
     */
    public static final Codec<BiomeSource> CODEC = Codec.STRING.comapFlatMap(s -> {
        Identifier id = Identifier.tryParse(s);
        var biome = id == null ? null : RegistryAccess.BUILTIN.lookupOrThrow(Registries.BIOME).get(id).orElse(null);
        return biome == null ? DataResult.error(() -> "Unknown biome: " + s) : DataResult.success(new FixedBiomeSource(biome));
    }, source -> ((Holder.Reference<Biome>) ((FixedBiomeSource) source).biome()).key().identifier().toString());

    public abstract BiomeResolver createCachingResolver(RandomState randomState);
}
