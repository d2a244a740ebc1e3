// Stand-in for Minecraft's RandomState (the game is not served here): the map's terrain needs no noise.
package net.minecraft.world.level.levelgen;

public final class RandomState {
}
