// Stand-in for Minecraft's BlockHitResult (the game is not served here): the block a use aims at.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

public record BlockHitResult(BlockPos getBlockPos) {
}
