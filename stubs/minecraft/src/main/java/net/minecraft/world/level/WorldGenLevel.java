// Stand-in for Minecraft's WorldGenLevel (the game is not served here): the stand-in has no decoration step.
package net.minecraft.world.level;

public interface WorldGenLevel {
}
