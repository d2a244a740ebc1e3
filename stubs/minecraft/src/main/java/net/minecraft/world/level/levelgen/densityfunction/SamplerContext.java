// Stand-in for Minecraft's SamplerContext (the game is not served here).
package net.minecraft.world.level.levelgen.densityfunction;

public interface SamplerContext {
}
