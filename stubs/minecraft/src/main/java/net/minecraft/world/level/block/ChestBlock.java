// Stand-in for Minecraft's ChestBlock (the game is not served here).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ChestBlock extends Block implements EntityBlock {
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // A plain BlockEntity, where Minecraft makes a ChestBlockEntity.
        return new BlockEntity(pos, state);
    }
}
