// Stand-in for Minecraft's WorldGenRegion (the game is not served here): the stand-in generates one chunk
// at a time and hands no region.
package net.minecraft.server.level;

public final class WorldGenRegion {
}
