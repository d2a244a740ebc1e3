// Stand-in for Minecraft's BiomeResolver (the game is not served here): the biome of a 4x4x4 cell.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;

public interface BiomeResolver {
    Holder<Biome> getNoiseBiome(int x, int y, int z);
}
