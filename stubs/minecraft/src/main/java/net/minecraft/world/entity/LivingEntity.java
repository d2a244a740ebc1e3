// Stand-in for Minecraft's LivingEntity (the game is not served here): equipment, health, arm swings.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float yBodyRot;
    private float health = 20;
    private int swings;

    public LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public void setYBodyRot(float yBodyRot) {
        this.yBodyRot = yBodyRot;
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (stack.isEmpty()) {
            equipment.remove(slot);
        } else {
            equipment.put(slot, stack);
        }
    }

    public void swing(InteractionHand hand, SwingAnimation animation, boolean updateSelf) {
        swings++;
    }

    /** Living entities standing within half a block of this one move away from it, half the overlap. */
    public void pushEntities() {
        if (!(level() instanceof ServerLevel level)) {
            return;
        }
        for (Entity e : level.getEntities()) {
            double dx = e.getX() - getX();
            double dz = e.getZ() - getZ();
            double d = Math.sqrt(dx * dx + dz * dz);
            if (e == this || !(e instanceof LivingEntity) || d >= 0.5) {
                continue;
            }
            double step = d == 0 ? 0.25 : (0.5 - d) / 2 / d;
            if (d == 0) {
                // Two on the very same spot part along x, each to its own side.
                dx = getUUID().compareTo(e.getUUID());
            }
            e.setPos(e.getX() + dx * step, e.getY(), e.getZ() + dz * step);
        }
    }

    public float getHealth() {
        return health;
    }

    /** Takes the damage unless a listener of ALLOW_DAMAGE refuses it. */
    public boolean hurtServer(DamageSource source, float amount) {
        if (!ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount)) {
            return false;
        }
        // Here health may fall below zero and an invulnerable or dead entity is still hurt; the
        // game refuses both.
        health -= amount;
        return true;
    }

    @Override
    protected String look() {
        return (swings > 0 ? " swings " + swings : "") + (equipment.isEmpty() ? "" : " equipment " + equipment);
    }
}
