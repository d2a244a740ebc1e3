// Stand-in for Minecraft's ServerChunkCache (the game is not served here): loads the chunks around the
// players, from the world folder or through the level's generator, and saves them with their entities.
package net.minecraft.server.level;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.storage.LevelResource;

public class ServerChunkCache {
    private final ServerLevel level;
    private final ChunkGenerator generator;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final Set<Long> generating = new HashSet<>();
    public final ChunkMap chunkMap;

    ServerChunkCache(ServerLevel level, ChunkGenerator generator) {
        this.level = level;
        this.generator = generator;
        this.chunkMap = new ChunkMap(level);
    }

    public ChunkGenerator getGenerator() {
        return generator;
    }

    public LevelLightEngine getLightEngine() {
        return level.getLightEngine();
    }

    public LevelChunk getChunkNow(int x, int z) {
        return chunks.get(key(x, z));
    }

    Collection<LevelChunk> loaded() {
        return List.copyOf(chunks.values());
    }

    private static long key(int x, int z) {
        return (long) x << 32 | z & 0xFFFFFFFFL;
    }

    /** Every chunk within the view distance of a player is read back or generated. */
    void tick(int viewDistance) {
        // Chunks are only ever added here, so none unload when players move away as they do in the
        // game, and a saved chunk is read at once on the server thread while a new one finishes
        // later through a task posted to the server.
        for (ServerPlayer p : List.copyOf(level.players())) {
            ChunkPos c = p.chunkPosition();
            for (int x = c.x() - viewDistance; x <= c.x() + viewDistance; x++) {
                for (int z = c.z() - viewDistance; z <= c.z() + viewDistance; z++) {
                    long k = key(x, z);
                    if (chunks.containsKey(k) || generating.contains(k)) {
                        continue;
                    }
                    if (Files.exists(file(x, z))) {
                        read(x, z);
                    } else {
                        generate(k, new LevelChunk(level, new ChunkPos(x, z)));
                    }
                }
            }
        }
    }

    private void generate(long k, LevelChunk chunk) {
        generating.add(k);
        // Only the biome and terrain steps run, with null for the arguments the game supplies, so
        // the game's surface, feature and lighting steps never happen here.
        generator.createBiomes(null, null, null, chunk)
                .thenCompose(c -> generator.buildTerrain(c, null, null, null, null, null, Set.of()))
                .whenComplete((c, err) -> level.getServer().execute(() -> {
                    generating.remove(k);
                    if (err != null) {
                        System.err.println("Chunk " + chunk.getPos() + " not generated: " + err);
                        return;
                    }
                    chunks.put(k, chunk);
                    ServerChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(level, chunk, true);
                }));
    }

    /**
     * Each chunk gets its own gzip file in this stub's own layout, while the game keeps chunks as
     * NBT in region files.
     */
    private Path file(int x, int z) {
        Identifier dim = level.dimension().identifier();
        return level.getServer().getWorldPath(LevelResource.ROOT)
                .resolve("chunks").resolve(dim.getNamespace()).resolve(dim.getPath()).resolve(x + "." + z + ".dat");
    }

    private void read(int x, int z) {
        LevelChunk chunk = new LevelChunk(level, new ChunkPos(x, z));
        Registry<Biome> biomes = level.registryAccess().lookupOrThrow(Registries.BIOME);
        List<Entity> loaded = new ArrayList<>();
        try (var in = new DataInputStream(new GZIPInputStream(Files.newInputStream(file(x, z))))) {
            for (int s = 0; s < chunk.getSectionsCount(); s++) {
                BlockState[] palette = new BlockState[in.readShort()];
                for (int i = 0; i < palette.length; i++) {
                    palette[i] = BlockStateParser.parseForBlock(BuiltInRegistries.BLOCK, in.readUTF(), false).blockState();
                }
                LevelChunkSection section = chunk.getSection(s);
                for (int i = 0; i < 4096; i++) {
                    section.setBlockState(i & 15, i >> 8, (i >> 4) & 15, palette[palette.length > 1 ? in.readShort() : 0], false);
                }
            }
            Map<Integer, Holder<Biome>> cells = new HashMap<>();
            for (int s = 0; s < chunk.getSectionsCount(); s++) {
                for (int i = 0; i < 64; i++) {
                    cells.put(s * 64 + i, biomes.get(Identifier.parse(in.readUTF())).orElseThrow());
                }
            }
            int qy = chunk.getMinSectionY() * 4;
            chunk.fillBiomesFromNoise((qx, y, qz) -> cells.get((y - qy) * 16 + (qz & 3) * 4 + (qx & 3)));
            for (int i = in.readInt(); i > 0; i--) {
                BlockPos pos = new BlockPos(in.readInt(), in.readInt(), in.readInt());
                BlockState state = chunk.getBlockState(pos);
                if (state.getBlock() instanceof EntityBlock eb) {
                    // Only the position is stored, so each block entity comes back fresh from its
                    // block and its contents are lost, while the game saves a block entity's full
                    // data.
                    chunk.setBlockEntity(eb.newBlockEntity(pos, state));
                }
            }
            for (int n = in.readInt(); n > 0; n--) {
                Entity e = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(in.readUTF())).create(level, EntitySpawnReason.LOAD);
                // Pitch is not saved and comes back as 0, and an entity keeps only its type,
                // position, yaw and tags, while the game saves all of an entity's data.
                e.snapTo(in.readDouble(), in.readDouble(), in.readDouble(), in.readFloat(), 0);
                for (int t = in.readInt(); t > 0; t--) {
                    e.addTag(in.readUTF());
                }
                loaded.add(e);
            }
        } catch (Exception e) {
            System.err.println("Chunk " + x + " " + z + " not readable: " + e);
            return;
        }
        chunks.put(key(x, z), chunk);
        ServerChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(level, chunk, false);
        loaded.forEach(level::addFreshEntity);
    }

    /** Writes each loaded chunk with the entities standing in it (type, position, tags). */
    public void save() {
        Registry<Biome> biomes = level.registryAccess().lookupOrThrow(Registries.BIOME);
        for (LevelChunk chunk : chunks.values()) {
            ChunkPos c = chunk.getPos();
            Path f = file(c.x(), c.z());
            try {
                Files.createDirectories(f.getParent());
                try (var out = new DataOutputStream(new GZIPOutputStream(Files.newOutputStream(f)))) {
                    for (int s = 0; s < chunk.getSectionsCount(); s++) {
                        List<BlockState> palette = new ArrayList<>();
                        short[] idx = new short[4096];
                        for (int i = 0; i < 4096; i++) {
                            BlockState st = chunk.getSection(s).getBlockState(i & 15, i >> 8, (i >> 4) & 15);
                            if (!palette.contains(st)) {
                                palette.add(st);
                            }
                            idx[i] = (short) palette.indexOf(st);
                        }
                        out.writeShort(palette.size());
                        for (BlockState st : palette) {
                            out.writeUTF(st.toString());
                        }
                        for (int i = 0; i < (palette.size() > 1 ? 4096 : 0); i++) {
                            out.writeShort(idx[i]);
                        }
                    }
                    int qx = c.x() * 4;
                    int qz = c.z() * 4;
                    for (int s = 0; s < chunk.getSectionsCount(); s++) {
                        for (int i = 0; i < 64; i++) {
                            Holder<Biome> b = chunk.getNoiseBiome(qx + (i & 3), (chunk.getMinSectionY() + s) * 4 + (i >> 4), qz + ((i >> 2) & 3));
                            out.writeUTF(String.valueOf(b == null ? "minecraft:plains" : biomes.getKey(b.value())));
                        }
                    }
                    out.writeInt(chunk.getBlockEntities().size());
                    for (BlockPos p : chunk.getBlockEntities().keySet()) {
                        out.writeInt(p.getX());
                        out.writeInt(p.getY());
                        out.writeInt(p.getZ());
                    }
                    List<Entity> inside = level.getEntities().stream().filter(e -> e.chunkPosition().equals(c)).toList();
                    out.writeInt(inside.size());
                    for (Entity e : inside) {
                        out.writeUTF(e.getType().toString());
                        out.writeDouble(e.getX());
                        out.writeDouble(e.getY());
                        out.writeDouble(e.getZ());
                        out.writeFloat(e.getYRot());
                        out.writeInt(e.entityTags().size());
                        for (String t : e.entityTags()) {
                            out.writeUTF(t);
                        }
                    }
                }
            } catch (IOException e) {
                System.err.println("Chunk " + c + " not saved: " + e);
            }
        }
    }
}
