// Stand-in for Minecraft's world presets (the game is not served here): the three vanilla dimensions with
// their types; the stand-in has no vanilla terrain generator.
package net.minecraft.world.level.levelgen.presets;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.WorldDimensions;

public final class WorldPresets {
    public static WorldDimensions createNormalWorldDimensions(HolderLookup.Provider registries) {
        Registry<DimensionType> types = registries.lookupOrThrow(Registries.DIMENSION_TYPE);
        Map<ResourceKey<LevelStem>, LevelStem> out = new LinkedHashMap<>();
        for (ResourceKey<LevelStem> key : java.util.List.of(LevelStem.OVERWORLD, LevelStem.NETHER, LevelStem.END)) {
            // The generator is null here, while Minecraft gives each dimension its terrain
            // generator.
            out.put(key, new LevelStem(types.get(key.identifier()).orElseThrow(), null));
        }
        return new WorldDimensions(out);
    }

    private WorldPresets() {
    }
}
