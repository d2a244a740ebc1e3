/*
 * Turns map-session data into chunks for the dimension named by `dimension`. `createBiomes` asks
 * the current `MapSession` for the chunk's data without blocking and fills the biome cells from
 * it, using the biome source wherever a cell is missing. `buildTerrain` later reads the decoded
 * chunk back with `takeDecoded` and writes its sections, heightmaps and block entities. Without a
 * session or data, the chunk gets only a barrier floor, while the `BARRIER` marker fills the whole
 * chunk with barriers. Decoration, structures, references and mob spawning do nothing, and height
 * queries report an empty column at the level's minimum Y.
 */
package de.galmevik.fabric;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.SectionPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.Util;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.densityfunction.SamplerContext;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/**
 * Die Weltkarte als ChunkGenerator: Biome (in 4×4×4-Zellen) und Gelände kommen aus der Kartensitzung.
 * Ohne Daten bleibt der Chunk bis auf einen Barrier-Boden leer.
 */
final class MapGenerator extends ChunkGenerator {
    /**
     * Persists the biome source and the dimension string, so a reloaded world rebuilds the
     * generator with the same session key.
     */
    static final MapCodec<MapGenerator> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            BiomeSource.CODEC.fieldOf("biome_source").forGetter(g -> g.biomeSource),
            Codec.STRING.fieldOf("dimension").forGetter(g -> g.dimension))
            .apply(i, i.stable(MapGenerator::new)));

    /**
     * Key handed to every session lookup, so each generator instance only sees the map data of its
     * own dimension.
     */
    private final String dimension;

    MapGenerator(BiomeSource biomeSource, String dimension) {
        super(biomeSource);
        this.dimension = dimension;
    }

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        return CODEC;
    }

    // Erst die Biome, dann das Gelände.
    @Override
    public CompletableFuture<ChunkAccess> createBiomes(RandomState randomState, Blender blender,
            StructureManager structureManager, ChunkAccess chunk) {
        // With no session, a completed future of null makes the lambda below take the fallback for
        // every cell instead of waiting on data.
        MapSession session = MapSession.current();
        CompletableFuture<MapChunk.Decoded> data = session == null
                ? CompletableFuture.completedFuture(null)
                : session.chunkFor(dimension, chunk.getPos().x(), chunk.getPos().z());
        return data.thenApplyAsync(d -> {
            // Fehlt ein Biom in den Daten, liefert die Biomquelle es – auf dem Worker-Pool.
            BiomeResolver fallback = biomeSource.createCachingResolver(randomState);
            chunk.fillBiomesFromNoise((qx, qy, qz) -> {
                // Quart Y is divided with floorDiv to get the section, so negative heights round
                // down: qy = -1 gives section -1, where qy / 4 would give 0.
                Holder<Biome>[] cells = d == null ? null : d.biomes().get(Math.floorDiv(qy, 4));
                // Each section holds 64 cells ordered y, then z, then x; qx=5, qy=6, qz=3 gives
                // (2*4+3)*4+1 = 45. A missing section or a null entry leaves b null.
                Holder<Biome> b = cells == null ? null : cells[((qy & 3) * 4 + (qz & 3)) * 4 + (qx & 3)];
                return b != null ? b : fallback.getNoiseBiome(qx, qy, qz);
            });
            return chunk;
        }, Util.backgroundExecutor());
    }

    // Ohne Daten nur ein Barrier-Boden, sonst Luft; BARRIER füllt den ganzen Chunk. Beim Gelände
    // laufen die WG-Heightmaps mit.
    @Override
    public CompletableFuture<ChunkAccess> buildTerrain(ChunkAccess chunk, Blender blender, RandomState randomState,
            StructureManager structureManager, BiomeManager biomeManager, WorldGenRegion region, Set<Holder<Biome>> biomes) {
        MapSession session = MapSession.current();
        MapChunk.Decoded d = session == null ? null
                : session.takeDecoded(dimension, chunk.getPos().x(), chunk.getPos().z());
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Block coordinate of the chunk's west edge, for example chunk x 3 gives 48; used only to
        // place block entities in world coordinates.
        int x0 = SectionPos.sectionToBlockCoord(chunk.getPos().x());
        int z0 = SectionPos.sectionToBlockCoord(chunk.getPos().z());
        BlockState barrier = Blocks.BARRIER.defaultBlockState();
        if (d == null) {
            LevelChunkSection lowest = chunk.getSection(0);
            // Covers the 256 columns of the bottom layer of section 0: x = i & 15 and z = i >> 4,
            // so i = 37 sets x 5, z 2.
            for (int i = 0; i < 256; i++) {
                lowest.setBlockState(i & 15, 0, i >> 4, barrier, false);
            }
            return CompletableFuture.completedFuture(chunk);
        }
        // Compared by reference, so only the shared marker object, not an equal copy, fills the
        // chunk.
        if (d == MapChunk.Decoded.BARRIER) {
            for (int sy = chunk.getMinSectionY(); sy <= chunk.getMaxSectionY(); sy++) {
                LevelChunkSection section = chunk.getSection(chunk.getSectionIndexFromSectionY(sy));
                for (int i = 0; i < 4096; i++) {
                    // Same index layout as the map data: y = i >> 8, z = (i >> 4) & 15, x = i &
                    // 15, looped over every section from the lowest to the highest.
                    section.setBlockState(i & 15, i >> 8, (i >> 4) & 15, barrier, false);
                }
            }
            return CompletableFuture.completedFuture(chunk);
        }
        // The two heightmaps are fetched once and updated per written block below, so they match
        // the placed terrain without a separate scan.
        Heightmap oceanFloor = chunk.getOrCreateHeightmapUnprimed(Heightmap.Types.OCEAN_FLOOR_WG);
        Heightmap worldSurface = chunk.getOrCreateHeightmapUnprimed(Heightmap.Types.WORLD_SURFACE_WG);
        for (Map.Entry<Integer, BlockState[]> e : d.sections().entrySet()) {
            int sectionY = e.getKey();
            // Sections outside the chunk's height range are ignored, so data for a taller world
            // cannot index past the chunk's sections.
            if (sectionY < chunk.getMinSectionY() || sectionY > chunk.getMaxSectionY()) {
                continue;
            }
            LevelChunkSection section = chunk.getSection(chunk.getSectionIndexFromSectionY(sectionY));
            BlockState[] states = e.getValue();
            // Index order is y, z, x: i = 1234 gives x 2, z 13 and local y 4; in section -2, that
            // is world y -32 + 4 = -28.
            for (int i = 0; i < 4096; i++) {
                BlockState state = states[i];
                // Air entries are not written and touch neither heightmaps nor block entities.
                if (state.isAir()) {
                    continue;
                }
                int x = i & 15;
                int z = (i >> 4) & 15;
                int ly = i >> 8;
                int y = SectionPos.sectionToBlockCoord(sectionY) + ly;
                section.setBlockState(x, ly, z, state, false);
                oceanFloor.update(x, y, z, state);
                worldSurface.update(x, y, z, state);
                // The mutable position is reused, and `immutable()` hands each new block entity
                // its own copy; a null from `newBlockEntity` places nothing.
                if (state.hasBlockEntity() && state.getBlock() instanceof EntityBlock eb) {
                    // Blöcke mit Block-Entity (Truhen etc.) bekommen eine frische Instanz
                    BlockEntity be = eb.newBlockEntity(pos.set(x0 + x, y, z0 + z).immutable(), state);
                    if (be != null) {
                        chunk.setBlockEntity(be);
                    }
                }
            }
        }
        // Lücken in der untersten Blockschicht mit Barrieren versiegeln
        LevelChunkSection lowest = chunk.getSection(0);
        // Runs after all sections are written, so only columns whose bottom block is still air get
        // a barrier, and map blocks there are kept.
        for (int i = 0; i < 256; i++) {
            if (lowest.getBlockState(i & 15, 0, (i >> 4)).isAir()) {
                lowest.setBlockState(i & 15, 0, (i >> 4), barrier, false);
            }
        }
        return CompletableFuture.completedFuture(chunk);
    }

    // Keine Dekoration, Strukturen oder Mobs
    @Override
    public void applyBiomeDecoration(WorldGenLevel level, ChunkAccess chunk, StructureManager structureManager) {}

    @Override
    public void createStructures(RegistryAccess registryAccess, ChunkGeneratorStructureState state,
            StructureManager structureManager, ChunkAccess chunk,
            StructureTemplateManager templates, ResourceKey<Level> level) {}

    @Override
    public void createReferences(WorldGenLevel level, StructureManager structureManager, ChunkAccess chunk) {}

    @Override
    public void spawnOriginalMobs(WorldGenRegion region) {}

    /**
     * Fixed values that do not depend on the level or the map data.
     */
    @Override
    public int getGenDepth() {
        return 384;
    }

    @Override
    public int getSeaLevel() {
        return 63;
    }

    @Override
    public int getMinY() {
        return 0;
    }

    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState randomState) {
        // Every column and heightmap type reports the level's minimum Y, as if no terrain existed
        // before generation.
        return level.getMinY();
    }

    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor level, RandomState randomState) {
        // An empty column starting at the minimum Y, matching the base height above.
        return new NoiseColumn(level.getMinY(), new BlockState[0]);
    }

    // Diagnosezeile im F3-Bildschirm während einer Kartensitzung
    @Override
    public void addDebugScreenInfo(List<String> result, RandomState randomState, BlockPos feetPos, SamplerContext context) {
        MapSession session = MapSession.current();
        if (session == null) {
            return;
        }
        // The shift rounds down, so block x -1 lies in chunk -1, not 0.
        int cx = SectionPos.blockToSectionCoord(feetPos.getX());
        int cz = SectionPos.blockToSectionCoord(feetPos.getZ());
        // The session supplies the state text for the chunk under the player's feet.
        result.add("GalmeVik chunk " + cx + " " + cz + ": " + session.debugState(cx, cz));
    }
}
