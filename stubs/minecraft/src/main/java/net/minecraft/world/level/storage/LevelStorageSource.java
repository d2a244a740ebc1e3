// Stand-in for Minecraft's LevelStorageSource (the game is not served here): the folder that holds worlds.
package net.minecraft.world.level.storage;

import java.nio.file.Path;

public record LevelStorageSource(Path baseDir) {
    public static LevelStorageSource createDefault(Path baseDir) {
        return new LevelStorageSource(baseDir);
    }
}
