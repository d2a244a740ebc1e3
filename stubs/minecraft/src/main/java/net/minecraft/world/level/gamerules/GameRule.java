// Stand-in for Minecraft's GameRule (the game is not served here).
package net.minecraft.world.level.gamerules;

public record GameRule<T>(String name, T defaultValue) {
}
