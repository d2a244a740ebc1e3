// Stand-in for Minecraft's ResolvableProfile (the game is not served here): a skin owner by id or name.
package net.minecraft.world.item.component;

import java.util.UUID;

public record ResolvableProfile(UUID id, String name) {
    public static ResolvableProfile createUnresolved(UUID id) {
        return new ResolvableProfile(id, null);
    }

    public static ResolvableProfile createUnresolved(String name) {
        return new ResolvableProfile(null, name);
    }
}
