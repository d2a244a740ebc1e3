// Stand-in for Minecraft's sound events (the game is not served here): the ones the mod plays.
package net.minecraft.sounds;

import java.util.List;
import java.util.stream.IntStream;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

public final class SoundEvents {
    public static final Holder<SoundEvent> GENERIC_EXPLODE = sound("entity.generic.explode");
    public static final List<Holder<SoundEvent>> GOAT_HORN_SOUND_VARIANTS =
            IntStream.range(0, 8).mapToObj(i -> sound("item.goat_horn.sound." + i)).toList();

    private static Holder<SoundEvent> sound(String name) {
        return Holder.direct(new SoundEvent(Identifier.withDefaultNamespace(name)));
    }

    private SoundEvents() {
    }
}
