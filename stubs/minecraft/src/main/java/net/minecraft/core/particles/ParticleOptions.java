// Stand-in for Minecraft's ParticleOptions (the game is not served here).
package net.minecraft.core.particles;

import net.minecraft.resources.Identifier;

public record ParticleOptions(Identifier id) {
}
