// Stand-in for Minecraft's ItemStack (the game is not served here): an item with its components.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.component.DataComponentType;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR);
    private final Item item;
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    public ItemStack(Item item) {
        this.item = item;
    }

    public boolean is(Item other) {
        return item == other;
    }

    /**
     * Only the item counts here; Minecraft also treats a zero count as empty.
     */
    public boolean isEmpty() {
        return item == Items.AIR;
    }

    public <T> void set(DataComponentType<T> type, T value) {
        components.put(type, value);
    }

    @Override
    public String toString() {
        return item + (components.isEmpty() ? "" : components.values().toString());
    }
}
