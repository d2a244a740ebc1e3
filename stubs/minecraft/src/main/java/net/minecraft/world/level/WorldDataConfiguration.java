// Stand-in for Minecraft's WorldDataConfiguration (the game is not served here).
package net.minecraft.world.level;

public final class WorldDataConfiguration {
    public static final WorldDataConfiguration DEFAULT = new WorldDataConfiguration();
}
