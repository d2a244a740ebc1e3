// Stand-in for Minecraft's Portal (the game is not served here): a block that moves entities standing in it.
package net.minecraft.world.level.block;

public interface Portal {
}
