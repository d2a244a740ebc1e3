// Stand-in for Minecraft's Blender (the game is not served here): nothing is blended.
package net.minecraft.world.level.levelgen.blending;

public final class Blender {
}
