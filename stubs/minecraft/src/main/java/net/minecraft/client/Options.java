// Stand-in for Minecraft's Options (the game is not served here): render distance and key mappings.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public class Options {
    /**
     * Always 12 here with no way to change it; the game's option is settable.
     */
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>(12);
    public final List<KeyMapping> keyMappings = new ArrayList<>();

    public OptionInstance<Integer> renderDistance() {
        return renderDistance;
    }
}
