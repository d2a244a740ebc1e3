// Stand-in for Minecraft's Inventory (the game is not served here).
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final List<ItemStack> items = new ArrayList<>();
    private final Player player;

    public Inventory(Player player) {
        this.player = player;
    }

    /**
     * Only appends; Minecraft merges stacks into fixed slots.
     */
    public void add(ItemStack stack) {
        items.add(stack);
        player.inventoryChanged(stack);
    }

    public void clearContent() {
        items.clear();
    }
}
