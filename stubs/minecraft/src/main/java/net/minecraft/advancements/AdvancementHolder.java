// Stand-in for Minecraft's AdvancementHolder (the game is not served here): named by the mod's progress mixin.
package net.minecraft.advancements;

public record AdvancementHolder(String id) {
}
