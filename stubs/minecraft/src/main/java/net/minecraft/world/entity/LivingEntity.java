// Stand-in for Minecraft's LivingEntity (the game is not served here): equipment, health, arm swings.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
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

    public float getHealth() {
        return health;
    }

    /** Takes the damage unless a listener of ALLOW_DAMAGE refuses it. */
    public boolean hurtServer(DamageSource source, float amount) {
        if (!ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount)) {
            return false;
        }
        health -= amount;
        return true;
    }

    @Override
    protected String look() {
        return (swings > 0 ? " swings " + swings : "") + (equipment.isEmpty() ? "" : " equipment " + equipment);
    }
}
