// Stand-in for Minecraft's DataComponentType (the game is not served here): a typed value on an entity or item.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

public record DataComponentType<T>(Codec<T> codec) {
}
