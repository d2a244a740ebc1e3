// Stand-in for Minecraft's Difficulty (the game is not served here).
package net.minecraft.world;

public enum Difficulty {
    EASY
}
