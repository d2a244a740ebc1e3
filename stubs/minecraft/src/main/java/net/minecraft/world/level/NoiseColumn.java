// Stand-in for Minecraft's NoiseColumn (the game is not served here).
package net.minecraft.world.level;

import net.minecraft.world.level.block.state.BlockState;

public record NoiseColumn(int minY, BlockState[] column) {
}
