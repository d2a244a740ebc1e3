// Stand-in for Minecraft's items (the game is not served here): the ones the mod and the stand-in data use.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public final class Items {
    public static final Item AIR = register("air");
    public static final Item SADDLE = register("saddle");
    public static final Item WOLF_ARMOR = register("wolf_armor");
    public static final Item STONE = register("stone");

    static {
        for (String id : new String[] {"iron_horse_armor", "red_carpet"}) {
            register(id);
        }
    }

    private static Item register(String id) {
        return Registry.register(BuiltInRegistries.ITEM, id, new Item());
    }

    private Items() {
    }
}
