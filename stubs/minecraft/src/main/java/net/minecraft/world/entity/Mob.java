// Stand-in for Minecraft's Mob (the game is not served here).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/**
 * No-AI, persistence and baby are flags that only show in describe.
 */
public class Mob extends LivingEntity {
    private boolean noAi;
    private boolean persistent;
    private boolean baby;

    public Mob(EntityType<?> type, Level level) {
        super(type, level);
    }

    public void setNoAi(boolean noAi) {
        this.noAi = noAi;
    }

    public void setPersistenceRequired() {
        this.persistent = true;
    }

    public void setBaby(boolean baby) {
        this.baby = baby;
    }

    @Override
    protected String look() {
        return (baby ? " baby" : "") + (noAi ? " noai" : "") + (persistent ? " persistent" : "") + super.look();
    }
}
