// Stand-in for Minecraft's built-in registries (the game is not served here): small maps filled at start.
package net.minecraft.core.registries;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.JukeboxSong;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;

public final class BuiltInRegistries {
    /**
     * Only these five built-in registries exist in this stub, out of the many the game has.
     */
    public static final Registry<Block> BLOCK = new Registry<>(Registries.BLOCK);
    public static final Registry<Item> ITEM = new Registry<>(Registries.ITEM);
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>(Registries.ENTITY_TYPE);
    public static final Registry<MapCodec<? extends ChunkGenerator>> CHUNK_GENERATOR = new Registry<>(Registries.CHUNK_GENERATOR);
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = new Registry<>(Registries.DATA_COMPONENT_TYPE);

    static {
        // The content classes fill the registries when they load.
        for (String c : new String[] {"net.minecraft.world.level.block.Blocks", "net.minecraft.world.item.Items",
                "net.minecraft.world.entity.EntityTypes", "net.minecraft.core.component.DataComponents"}) {
            try {
                Class.forName(c);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The data-driven registries: biomes, jukebox songs and dimension types. */
    public static RegistryAccess access() {
        // Each call builds new registries that hold only four biomes, one song and three dimension
        // types, while in the game these registries come from data packs and hold many more
        // entries.
        Registry<Biome> biomes = new Registry<>(Registries.BIOME);
        for (var key : new net.minecraft.resources.ResourceKey[] {Biomes.PLAINS, Biomes.DESERT, Biomes.NETHER_WASTES, Biomes.THE_END}) {
            Registry.register(biomes, key.identifier(), new Biome());
        }
        Registry<JukeboxSong> songs = new Registry<>(Registries.JUKEBOX_SONG);
        Registry.register(songs, "cat", new JukeboxSong(185));
        Registry<DimensionType> types = new Registry<>(Registries.DIMENSION_TYPE);
        Registry.register(types, "overworld", new DimensionType(1, -64, 384, 384));
        Registry.register(types, "the_nether", new DimensionType(8, 0, 256, 128));
        Registry.register(types, "the_end", new DimensionType(1, 0, 256, 256));
        return new RegistryAccess().add(Registries.BIOME, biomes).add(Registries.JUKEBOX_SONG, songs)
                .add(Registries.DIMENSION_TYPE, types);
    }

    private BuiltInRegistries() {
    }
}
