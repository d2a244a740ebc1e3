// Stand-in for Fabric Loader (Fabric is not served here): the game and config folders of this start.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import net.minecraft.client.Minecraft;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getGameDir() {
        return Minecraft.getInstance().gameDirectory.toPath();
    }

    public Path getConfigDir() {
        // Unlike Fabric Loader's, this folder is not created when it is missing.
        return getGameDir().resolve("config");
    }
}
