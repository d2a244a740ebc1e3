// Stand-in for Minecraft's SwingAnimation (the game is not served here).
package net.minecraft.world.item.component;

public record SwingAnimation(int duration) {
    public static final SwingAnimation DEFAULT = new SwingAnimation(6);
}
