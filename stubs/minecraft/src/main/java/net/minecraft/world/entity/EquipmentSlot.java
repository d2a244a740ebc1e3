// Stand-in for Minecraft's EquipmentSlot (the game is not served here).
package net.minecraft.world.entity;

import java.util.Locale;

public enum EquipmentSlot {
    MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD, BODY, SADDLE;

    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
