// Stand-in for Minecraft's Biome (the game is not served here): only its registry id matters.
package net.minecraft.world.level.biome;

public final class Biome {
}
