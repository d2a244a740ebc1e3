// Stand-in for Minecraft's PlayerAdvancements (the game is not served here): the criteria a player has been
// granted.
package net.minecraft.server;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.advancements.AdvancementHolder;

public class PlayerAdvancements {
    private final Set<String> granted = new HashSet<>();

    /** Grants the criterion; false when it was granted before. */
    public boolean award(AdvancementHolder advancement, String criterionKey) {
        return granted.add(advancement.id() + " " + criterionKey);
    }
}
