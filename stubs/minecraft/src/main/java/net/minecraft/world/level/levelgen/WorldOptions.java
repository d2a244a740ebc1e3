// Stand-in for Minecraft's WorldOptions (the game is not served here).
package net.minecraft.world.level.levelgen;

public record WorldOptions(long seed, boolean generateStructures, boolean generateBonusChest) {
}
