// Stand-in for Minecraft's LevelChunk (the game is not served here): a chunk that belongs to a level.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk extends ChunkAccess {
    private final ServerLevel level;

    public LevelChunk(ServerLevel level, ChunkPos pos) {
        super(pos, level.getMinY(), level.dimensionType().height());
        this.level = level;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public BlockState getBlockState(BlockPos pos) {
        int s = getSectionIndexFromSectionY(pos.getY() >> 4);
        return s < 0 || s >= getSectionsCount() ? net.minecraft.world.level.block.Blocks.AIR.defaultBlockState()
                : getSection(s).getBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15);
    }

    /** Sets the block; the old state, or null when nothing changed. Block entities follow the block. */
    public BlockState setBlockState(BlockPos pos, BlockState state, int flags) {
        int s = getSectionIndexFromSectionY(pos.getY() >> 4);
        if (s < 0 || s >= getSectionsCount()) {
            return null;
        }
        BlockState old = getSection(s).setBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15, state, false);
        if (old == state) {
            return null;
        }
        // Any state change replaces the block entity, even for the same block; Minecraft keeps it
        // then.
        getBlockEntities().remove(pos.immutable());
        if (state.getBlock() instanceof EntityBlock eb) {
            setBlockEntity(eb.newBlockEntity(pos.immutable(), state));
        }
        return old;
    }
}
