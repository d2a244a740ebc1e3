// Stand-in for Minecraft's ChunkAccess (the game is not served here): a column of sections with biomes,
// heightmaps and block entities.
package net.minecraft.world.level.chunk;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.levelgen.Heightmap;

public class ChunkAccess {
    private final ChunkPos pos;
    private final int minSectionY;
    private final LevelChunkSection[] sections;
    @SuppressWarnings("unchecked")
    private final Holder<Biome>[][] biomes;
    private final Map<Heightmap.Types, Heightmap> heightmaps = new EnumMap<>(Heightmap.Types.class);
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public ChunkAccess(ChunkPos pos, int minY, int height) {
        this.pos = pos;
        this.minSectionY = minY >> 4;
        this.sections = new LevelChunkSection[height >> 4];
        this.biomes = new Holder[sections.length][64];
        for (int i = 0; i < sections.length; i++) {
            sections[i] = new LevelChunkSection();
        }
    }

    public ChunkPos getPos() {
        return pos;
    }

    public LevelChunkSection getSection(int index) {
        return sections[index];
    }

    public int getSectionsCount() {
        return sections.length;
    }

    public int getMinSectionY() {
        return minSectionY;
    }

    public int getMaxSectionY() {
        return minSectionY + sections.length - 1;
    }

    public int getSectionIndexFromSectionY(int sectionY) {
        return sectionY - minSectionY;
    }

    public int getSectionYFromSectionIndex(int index) {
        return index + minSectionY;
    }

    /** Asks the resolver for each 4x4x4 cell, in quart coordinates. */
    public void fillBiomesFromNoise(BiomeResolver resolver) {
        // Here the chunk keeps every section's 64 biome cells itself, whereas in Minecraft each
        // section holds its own; unlike Minecraft this method also takes no climate sampler.
        for (int s = 0; s < sections.length; s++) {
            for (int i = 0; i < 64; i++) {
                biomes[s][i] = resolver.getNoiseBiome(pos.x() * 4 + (i & 3), (minSectionY + s) * 4 + (i >> 4),
                        pos.z() * 4 + ((i >> 2) & 3));
            }
        }
    }

    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ) {
        int s = Math.clamp((quartY >> 2) - minSectionY, 0, sections.length - 1);
        return biomes[s][((quartY & 3) * 4 + (quartZ & 3)) * 4 + (quartX & 3)];
    }

    public Heightmap getOrCreateHeightmapUnprimed(Heightmap.Types type) {
        return heightmaps.computeIfAbsent(type, t -> new Heightmap(minSectionY * 16));
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntities.put(blockEntity.getBlockPos(), blockEntity);
    }

    public Map<BlockPos, BlockEntity> getBlockEntities() {
        return blockEntities;
    }
}
