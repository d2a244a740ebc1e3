// Stand-in for Minecraft's server commands (the game is not served here): "time set N" and
// "weather clear|rain|thunder".
package net.minecraft.commands;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

public class Commands {
    private final MinecraftServer server;

    public Commands(MinecraftServer server) {
        this.server = server;
    }

    /**
     * Handles only time set and weather, unlike Minecraft's Commands, which runs its full command
     * dispatcher.
     */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        String[] w = command.replaceFirst("^/", "").trim().split("\\s+");
        if (w.length == 3 && w[0].equals("time") && w[1].equals("set") && w[2].matches("\\d+")) {
            server.dayTime = Long.parseLong(w[2]);
            source.sendSuccess(Component.literal("Set the time to " + w[2]));
        } else if (w.length == 2 && w[0].equals("weather") && w[1].matches("clear|rain|thunder")) {
            server.raining = !w[1].equals("clear");
            server.thundering = w[1].equals("thunder");
            source.sendSuccess(Component.literal("Set the weather to " + w[1]));
        } else {
            source.sendFailure(Component.literal("Unknown or incomplete command: " + command));
        }
    }
}
