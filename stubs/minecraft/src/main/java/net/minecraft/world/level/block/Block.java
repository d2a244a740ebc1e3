// Stand-in for Minecraft's Block (the game is not served here): a block with one state object per property set.
package net.minecraft.world.level.block;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final Map<SortedMap<String, String>, BlockState> states = new ConcurrentHashMap<>();

    public BlockState defaultBlockState() {
        return stateWith(Map.of());
    }

    /** The one state of this block with these properties. */
    public BlockState stateWith(Map<String, String> properties) {
        SortedMap<String, String> key = new TreeMap<>(properties);
        return states.computeIfAbsent(key, k -> new BlockState(this, k));
    }
}
