// Stand-in for Minecraft's LevelChunkSection (the game is not served here): 4096 block states, order y, z, x;
// an all-air section holds no array.
package net.minecraft.world.level.chunk;

import java.util.Arrays;
import java.util.function.Predicate;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private BlockState[] states;
    private int nonAir;

    public BlockState getBlockState(int x, int y, int z) {
        return states == null ? Blocks.AIR.defaultBlockState() : states[(y * 16 + z) * 16 + x];
    }

    /**
     * This stub ignores useLocks, unlike Minecraft, which takes the section's lock when it is
     * true.
     */
    public BlockState setBlockState(int x, int y, int z, BlockState state, boolean useLocks) {
        if (states == null) {
            if (state.isAir()) {
                return state;
            }
            states = new BlockState[4096];
            Arrays.fill(states, Blocks.AIR.defaultBlockState());
        }
        int i = (y * 16 + z) * 16 + x;
        BlockState old = states[i];
        states[i] = state;
        nonAir += (state.isAir() ? 0 : 1) - (old.isAir() ? 0 : 1);
        return old;
    }

    public boolean hasOnlyAir() {
        return nonAir == 0;
    }

    public boolean maybeHas(Predicate<BlockState> test) {
        return states == null ? test.test(Blocks.AIR.defaultBlockState()) : Arrays.stream(states).anyMatch(test);
    }
}
