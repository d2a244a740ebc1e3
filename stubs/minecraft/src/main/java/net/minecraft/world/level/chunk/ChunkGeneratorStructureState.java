// Stand-in for Minecraft's ChunkGeneratorStructureState (the game is not served here): no structures.
package net.minecraft.world.level.chunk;

public final class ChunkGeneratorStructureState {
}
