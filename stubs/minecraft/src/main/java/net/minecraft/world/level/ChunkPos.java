// Stand-in for Minecraft's ChunkPos (the game is not served here).
package net.minecraft.world.level;

public record ChunkPos(int x, int z) {
}
