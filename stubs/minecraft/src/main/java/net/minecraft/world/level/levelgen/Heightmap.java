// Stand-in for Minecraft's Heightmap (the game is not served here): the highest non-air block per column.
package net.minecraft.world.level.levelgen;

import java.util.Arrays;
import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
    public enum Types {
        OCEAN_FLOOR_WG, WORLD_SURFACE_WG
    }

    private final int[] heights = new int[256];

    public Heightmap(int minY) {
        Arrays.fill(heights, minY);
    }

    public void update(int x, int y, int z, BlockState state) {
        // Any non-air block counts for both types, unlike Minecraft's OCEAN_FLOOR_WG, which skips
        // water.
        if (!state.isAir() && y + 1 > heights[z * 16 + x]) {
            heights[z * 16 + x] = y + 1;
        }
    }
}
