// Stand-in for Minecraft's online services (the game is not served here): there is no profile service
// to reach, so no profile is found.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.util.Optional;
import java.util.UUID;

public class Services {
    public ProfileResolver profileResolver() {
        return id -> Optional.empty();
    }

    public interface ProfileResolver {
        Optional<GameProfile> fetchById(UUID id);
    }
}
