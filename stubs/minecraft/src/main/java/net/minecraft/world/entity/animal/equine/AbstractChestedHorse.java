// Stand-in for Minecraft's AbstractChestedHorse (the game is not served here).
package net.minecraft.world.entity.animal.equine;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/**
 * The chest flag only adds a word to describe.
 */
public class AbstractChestedHorse extends Mob {
    private boolean chest;

    public AbstractChestedHorse(EntityType<?> type, Level level) {
        super(type, level);
    }

    public void setChest(boolean chest) {
        this.chest = chest;
    }

    @Override
    protected String look() {
        return (chest ? " chest" : "") + super.look();
    }
}
