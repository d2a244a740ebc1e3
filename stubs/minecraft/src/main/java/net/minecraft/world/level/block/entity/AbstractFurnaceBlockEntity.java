// Stand-in for Minecraft's AbstractFurnaceBlockEntity (the game is not served here): the target of the
// mod's furnace mixin; the stand-in has no furnaces that tick.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public abstract class AbstractFurnaceBlockEntity extends BlockEntity {
    protected AbstractFurnaceBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }
}
