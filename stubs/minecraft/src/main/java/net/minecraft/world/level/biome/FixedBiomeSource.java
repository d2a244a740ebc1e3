// Stand-in for Minecraft's FixedBiomeSource (the game is not served here): one biome everywhere.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.RandomState;

public class FixedBiomeSource extends BiomeSource {
    private final Holder<Biome> biome;

    public FixedBiomeSource(Holder<Biome> biome) {
        this.biome = biome;
    }

    public Holder<Biome> biome() {
        return biome;
    }

    @Override
    public BiomeResolver createCachingResolver(RandomState randomState) {
        return (x, y, z) -> biome;
    }
}
