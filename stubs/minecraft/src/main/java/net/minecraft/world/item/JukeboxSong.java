// Stand-in for Minecraft's JukeboxSong (the game is not served here).
package net.minecraft.world.item;

public record JukeboxSong(float lengthInSeconds) {
    public int lengthInTicks() {
        return (int) (lengthInSeconds * 20);
    }
}
