// Stand-in for Minecraft's RecipeHolder (the game is not served here): named by the mod's recipe mixin.
package net.minecraft.world.item.crafting;

public record RecipeHolder<T>(T value) {
}
