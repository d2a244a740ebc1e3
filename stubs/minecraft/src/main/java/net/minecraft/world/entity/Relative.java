// Stand-in for Minecraft's Relative (the game is not served here): the mod teleports with absolute
// coordinates only.
package net.minecraft.world.entity;

public enum Relative {
}
