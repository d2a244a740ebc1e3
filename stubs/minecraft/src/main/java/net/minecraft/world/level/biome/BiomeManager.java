// Stand-in for Minecraft's BiomeManager (the game is not served here).
package net.minecraft.world.level.biome;

public final class BiomeManager {
}
