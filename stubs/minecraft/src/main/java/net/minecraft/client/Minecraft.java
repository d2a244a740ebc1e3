// Stand-in for the Minecraft client (the game is not served here): screens, options, the local player and
// level, and the integrated server, all on the start's one thread.
package net.minecraft.client;

import java.io.File;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.components.debug.DebugScreenEntryList;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.Services;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.thread.BlockableEventLoop;

public class Minecraft extends BlockableEventLoop {
    private static Minecraft instance;
    public final File gameDirectory;
    public final Gui gui = new Gui(this);
    public final Options options = new Options();
    public final Font font = new Font();
    public final DebugScreenEntryList debugEntries = new DebugScreenEntryList();
    private final User user;
    private final Services services = new Services();
    public ClientLevel level;
    public ServerPlayer player;
    private ClientPacketListener connection;
    private MinecraftServer server;

    public Minecraft(File gameDirectory, User user) {
        this.gameDirectory = gameDirectory;
        this.user = user;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** The client level follows the level its player is in, then END_CLIENT_TICK fires. */
    public void tick() {
        // A new ClientLevel is made whenever the player's server level changes; in the game the
        // connection replaces it on a dimension change instead.
        if (player != null && (level == null || level.server != player.level())) {
            level = new ClientLevel(player.level());
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    public User getUser() {
        return user;
    }

    public Services services() {
        return services;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public MinecraftServer getSingleplayerServer() {
        return server;
    }

    /** The client joins the integrated server's world with its player. */
    public void enterWorld(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
        this.level = new ClientLevel(player.level());
        this.connection = new ClientPacketListener(user);
        server.getPlayerList().setViewDistance(options.renderDistance().get());
        gui.setScreen(null);
    }

    /** Leaves the world: the server stops and saves, the title screen shows. */
    public void leaveWorld() {
        MinecraftServer s = server;
        if (s == null) {
            return;
        }
        s.stop();
        s.getPlayerList().remove(player);
        server = null;
        player = null;
        level = null;
        connection = null;
        gui.setScreen(new TitleScreen());
    }
}
