// Stand-in for Minecraft's BlockState (the game is not served here): a block with its properties.
package net.minecraft.world.level.block.state;

import java.util.SortedMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;

public final class BlockState {
    private final Block block;
    private final SortedMap<String, String> properties;

    public BlockState(Block block, SortedMap<String, String> properties) {
        this.block = block;
        this.properties = properties;
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean isAir() {
        return block == Blocks.AIR;
    }

    public boolean hasBlockEntity() {
        return block instanceof EntityBlock;
    }

    /** As the block state parser reads it: "minecraft:chest[facing=north]". */
    @Override
    public String toString() {
        // Minecraft's own toString wraps the block as Block{minecraft:chest}; this stub prints the
        // bare id.
        StringBuilder b = new StringBuilder(String.valueOf(BuiltInRegistries.BLOCK.getKey(block)));
        if (!properties.isEmpty()) {
            b.append('[');
            properties.forEach((k, v) -> b.append(b.charAt(b.length() - 1) == '[' ? "" : ",").append(k).append('=').append(v));
            b.append(']');
        }
        return b.toString();
    }
}
