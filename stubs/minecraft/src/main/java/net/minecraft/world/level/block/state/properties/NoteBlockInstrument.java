// Stand-in for Minecraft's NoteBlockInstrument (the game is not served here).
package net.minecraft.world.level.block.state.properties;

import java.util.Locale;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

public enum NoteBlockInstrument {
    HARP, BASEDRUM, SNARE, HAT, BASS, FLUTE, BELL, GUITAR, CHIME, XYLOPHONE, IRON_XYLOPHONE, COW_BELL,
    DIDGERIDOO, BIT, BANJO, PLING, ZOMBIE(false), SKELETON(false), CREEPER(false), DRAGON(false),
    /**
     * Minecraft also has custom_head, left out here.
     */
    WITHER_SKELETON(false), PIGLIN(false);

    private final boolean tunable;
    private final Holder<SoundEvent> sound;

    NoteBlockInstrument() {
        this(true);
    }

    NoteBlockInstrument(boolean tunable) {
        this.tunable = tunable;
        // Builds an unregistered direct holder; Minecraft's instruments use registered sound
        // events.
        this.sound = Holder.direct(new SoundEvent(Identifier.withDefaultNamespace(
                tunable ? "block.note_block." + getSerializedName() : "block.note_block.imitate." + getSerializedName())));
    }

    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    public boolean isTunable() {
        return tunable;
    }

    public Holder<SoundEvent> getSoundEvent() {
        return sound;
    }
}
