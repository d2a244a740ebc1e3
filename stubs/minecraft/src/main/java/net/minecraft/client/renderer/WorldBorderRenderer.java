// Stand-in for Minecraft's WorldBorderRenderer (the game is not served here): only its texture is named.
package net.minecraft.client.renderer;

import net.minecraft.resources.Identifier;

public final class WorldBorderRenderer {
    public static final Identifier FORCEFIELD_LOCATION = Identifier.withDefaultNamespace("textures/misc/forcefield.png");

    private WorldBorderRenderer() {
    }
}
