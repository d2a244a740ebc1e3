// Stand-in for Minecraft's integrated server (the game is not served here): its levels, players, clock,
// weather, game rules and commands; it runs on the game's one thread, a tick at a time.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.util.thread.BlockableEventLoop;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer extends BlockableEventLoop {
    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final GameRules gameRules = new GameRules();
    private final Commands commands = new Commands(this);
    private int tickCount;
    public long gameTime;
    public long dayTime;
    public boolean raining;
    public boolean thundering;

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
    }

    public void addLevel(ServerLevel level) {
        levels.put(level.dimension(), level);
    }

    public void tick() {
        // Weather never changes here and START_SERVER_TICK is never fired, while the game moves
        // the weather over time and fires that event before its levels tick.
        tickCount++;
        gameTime++;
        if (gameRules.get(GameRules.ADVANCE_TIME)) {
            dayTime++;
        }
        levels.values().forEach(ServerLevel::tick);
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    /** Fires SERVER_STOPPING and writes the chunks and their entities to the world folder. */
    public void stop() {
        // The game also fires SERVER_STOPPED once saving ends, but this stub never fires it.
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        runTasks();
        levels.values().forEach(l -> l.getChunkSource().save());
    }

    public int getTickCount() {
        return tickCount;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.BUILTIN;
    }

    public Path getWorldPath(LevelResource resource) {
        return worldDir.resolve(resource.id()).normalize();
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(false);
    }

    public Commands getCommands() {
        return commands;
    }
}
