// Stand-in for Minecraft's WorldOpenFlows (the game is not served here): creates a world folder with its
// level.dat and opens it in the integrated server.
package net.minecraft.client.gui.screens.worldselection;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.WorldDimensions;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.storage.LevelStorageSource;

public class WorldOpenFlows {
    private final Minecraft minecraft;
    private final LevelStorageSource storage;

    public WorldOpenFlows(Minecraft minecraft, LevelStorageSource storage) {
        this.minecraft = minecraft;
        this.storage = storage;
    }

    /** Writes level.dat (name, game mode, each dimension's type and encoded generator), then opens the world. */
    public void createFreshLevel(String id, LevelSettings settings, WorldOptions options,
                                 Function<HolderLookup.Provider, WorldDimensions> dimensions, Screen parent) {
        JsonObject dims = new JsonObject();
        var types = RegistryAccess.BUILTIN.lookupOrThrow(Registries.DIMENSION_TYPE);
        for (Map.Entry<ResourceKey<LevelStem>, LevelStem> e : dimensions.apply(RegistryAccess.BUILTIN).dimensions().entrySet()) {
            JsonObject stem = new JsonObject();
            stem.addProperty("type", types.getKey(e.getValue().type().value()).toString());
            stem.add("generator", ChunkGenerator.CODEC.encodeStart(JsonOps.INSTANCE, e.getValue().generator()).getOrThrow());
            dims.add(e.getKey().identifier().toString(), stem);
        }
        JsonObject level = new JsonObject();
        level.addProperty("levelName", settings.levelName());
        level.addProperty("gameType", settings.gameType().name());
        level.add("dimensions", dims);
        try {
            Path dir = storage.baseDir().resolve(id);
            Files.createDirectories(dir);
            // level.dat is written here as JSON text, where Minecraft stores it as compressed NBT.
            Files.writeString(dir.resolve("level.dat"), level.toString());
        } catch (Exception e) {
            System.err.println("World " + id + " not created: " + e);
            minecraft.gui.setScreen(parent);
            return;
        }
        openWorld(id, () -> minecraft.gui.setScreen(parent));
    }

    /** Reads level.dat, decodes each generator through the registry and starts the server; a failure cancels. */
    public void openWorld(String id, Runnable onCancel) {
        Path dir = storage.baseDir().resolve(id);
        JsonObject level;
        MinecraftServer server = new MinecraftServer(dir);
        var types = RegistryAccess.BUILTIN.lookupOrThrow(Registries.DIMENSION_TYPE);
        List<ServerLevel> levels = new ArrayList<>();
        try {
            level = JsonParser.parseString(Files.readString(dir.resolve("level.dat"))).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : level.getAsJsonObject("dimensions").entrySet()) {
                JsonObject stem = e.getValue().getAsJsonObject();
                DimensionType type = types.getValue(Identifier.parse(stem.get("type").getAsString()));
                ChunkGenerator generator = ChunkGenerator.CODEC.parse(JsonOps.INSTANCE, stem.get("generator")).getOrThrow();
                levels.add(new ServerLevel(server, ResourceKey.create(Registries.DIMENSION, Identifier.parse(e.getKey())),
                        type, generator));
            }
        } catch (Exception e) {
            System.err.println("World " + id + " not readable: " + e);
            onCancel.run();
            return;
        }
        // The server starts on the calling thread, with SERVER_STARTING before the levels are
        // added and SERVER_STARTED after; Minecraft runs its integrated server on a separate
        // thread.
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(server);
        levels.forEach(server::addLevel);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
        ServerLevel overworld = server.overworld();
        ServerPlayer player = new ServerPlayer(overworld, minecraft.getUser().getProfileId());
        player.setGameMode(GameType.valueOf(level.get("gameType").getAsString()));
        // The player always starts at x 0.5, y 64, z 0.5 with zero rotation, where Minecraft
        // places a new player at the world's spawn point.
        player.snapTo(0.5, 64, 0.5, 0, 0);
        server.getPlayerList().placeNewPlayer(player);
        minecraft.enterWorld(server, player);
    }
}
