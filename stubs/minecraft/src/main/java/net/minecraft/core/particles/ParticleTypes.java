// Stand-in for Minecraft's particle types (the game is not served here): the ones the mod shows.
package net.minecraft.core.particles;

import net.minecraft.resources.Identifier;

public final class ParticleTypes {
    public static final ParticleOptions NOTE = new ParticleOptions(Identifier.withDefaultNamespace("note"));
    public static final ParticleOptions EXPLOSION_EMITTER = new ParticleOptions(Identifier.withDefaultNamespace("explosion_emitter"));

    private ParticleTypes() {
    }
}
