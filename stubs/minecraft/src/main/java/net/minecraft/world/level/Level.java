// Stand-in for Minecraft's Level (the game is not served here): what the client and server levels share.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.dimension.DimensionType;

public abstract class Level implements LevelHeightAccessor {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");

    private final ResourceKey<Level> dimension;
    private final DimensionType type;

    protected Level(ResourceKey<Level> dimension, DimensionType type) {
        this.dimension = dimension;
        this.type = type;
    }

    private static ResourceKey<Level> key(String name) {
        return ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace(name));
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public DimensionType dimensionType() {
        return type;
    }

    @Override
    public int getMinY() {
        return type.minY();
    }

    public int getMaxY() {
        return type.minY() + type.height() - 1;
    }

    /**
     * Always the fixed built-in registries here; a Minecraft level returns the registries it was
     * created with.
     */
    public RegistryAccess registryAccess() {
        return RegistryAccess.BUILTIN;
    }

    public abstract long getGameTime();

    public abstract BlockState getBlockState(BlockPos pos);

    public abstract boolean isClientSide();

    public abstract WorldBorder getWorldBorder();
}
