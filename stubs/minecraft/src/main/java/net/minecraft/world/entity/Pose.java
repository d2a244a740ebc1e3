// Stand-in for Minecraft's Pose (the game is not served here).
package net.minecraft.world.entity;

public enum Pose {
    STANDING, CROUCHING
}
