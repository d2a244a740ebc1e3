// Stand-in for Minecraft's FurnaceBlock (the game is not served here): a block whose furnace the level ticks.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class FurnaceBlock extends Block implements EntityBlock {
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // An anonymous subclass, where Minecraft makes a FurnaceBlockEntity.
        return new AbstractFurnaceBlockEntity(pos, state) {
        };
    }
}
