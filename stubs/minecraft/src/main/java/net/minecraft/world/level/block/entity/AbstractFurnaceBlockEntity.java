// Stand-in for Minecraft's AbstractFurnaceBlockEntity (the game is not served here): a furnace that its
// level ticks on the server, counting its cooking progress (no fuel or recipes).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

public abstract class AbstractFurnaceBlockEntity extends BlockEntity {
    public int cookingProgress;

    protected AbstractFurnaceBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    public static void serverTick(ServerLevel level, BlockPos pos, BlockState state, AbstractFurnaceBlockEntity furnace) {
        // Grows without bound; Minecraft resets it when cooking finishes.
        furnace.cookingProgress++;
    }
}
