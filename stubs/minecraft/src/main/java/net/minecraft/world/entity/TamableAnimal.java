// Stand-in for Minecraft's TamableAnimal (the game is not served here).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class TamableAnimal extends Mob {
    private boolean sitting;

    public TamableAnimal(EntityType<?> type, Level level) {
        super(type, level);
    }

    public void setInSittingPose(boolean sitting) {
        this.sitting = sitting;
    }

    @Override
    protected String look() {
        return (sitting ? " sitting" : "") + super.look();
    }
}
