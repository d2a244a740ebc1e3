// Stand-in for Minecraft's SharedConstants (the game is not served here).
package net.minecraft;

public final class SharedConstants {
    public record WorldVersion(String name) {
    }

    public static WorldVersion getCurrentVersion() {
        return new WorldVersion("1.21.11");
    }

    private SharedConstants() {
    }
}
