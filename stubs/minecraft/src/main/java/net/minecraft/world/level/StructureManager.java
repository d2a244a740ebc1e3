// Stand-in for Minecraft's StructureManager (the game is not served here): the stand-in has no structures.
package net.minecraft.world.level;

public final class StructureManager {
}
