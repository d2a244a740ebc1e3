// Stand-in for Minecraft's EntitySpawnReason (the game is not served here).
package net.minecraft.world.entity;

public enum EntitySpawnReason {
    COMMAND, LOAD
}
