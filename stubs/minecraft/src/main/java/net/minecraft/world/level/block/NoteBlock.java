// Stand-in for Minecraft's NoteBlock (the game is not served here).
package net.minecraft.world.level.block;

public class NoteBlock extends Block {
    /** Two octaves around pitch 1: note 12 plays at 1.0, note 0 at 0.5, note 24 at 2.0. */
    public static float getPitchFromNote(int note) {
        return (float) Math.pow(2.0, (note - 12) / 12.0);
    }
}
