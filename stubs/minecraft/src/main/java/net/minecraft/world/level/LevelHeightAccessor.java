// Stand-in for Minecraft's LevelHeightAccessor (the game is not served here).
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    int getMinY();
}
