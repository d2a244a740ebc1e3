// Stand-in for Minecraft's ChatFormatting (the game is not served here): styles carry no meaning in text.
package net.minecraft;

public enum ChatFormatting {
    BOLD, GREEN, GRAY, DARK_GRAY, RED
}
