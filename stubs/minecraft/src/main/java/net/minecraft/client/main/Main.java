// Stand-in for the Minecraft launcher main class with Fabric Loader (neither is served here): sets the game
// folder and player, creates and calls the entrypoints named in fabric.mod.json, shows the title screen and
// runs the text window on standard input.
package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.core.UUIDUtil;

public final class Main {
    public static void main(String[] args) throws Exception {
        TextWindow window = start(args);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        boolean running = true;
        while (running && (line = in.readLine()) != null) {
            running = window.run(line);
        }
        if (running) {
            window.run("quit");
        }
        System.exit(0);
    }

    /** "Minecraft with Fabric": --gameDir DIR (default run), --username NAME (default Player). */
    public static TextWindow start(String[] args) throws Exception {
        String dir = "run";
        String name = "Player";
        // Options are read as name-value pairs, a trailing name with no value is skipped and any
        // other name throws; Minecraft's launcher ignores options it does not recognize.
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--gameDir" -> dir = args[i + 1];
                case "--username" -> name = args[i + 1];
                default -> throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        Minecraft mc = new Minecraft(new File(dir), new User(name, UUIDUtil.createOfflinePlayerUUID(name)));
        for (Object e : entrypoints("main")) {
            ((ModInitializer) e).onInitialize();
        }
        for (Object e : entrypoints("client")) {
            ((ClientModInitializer) e).onInitializeClient();
        }
        CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, new CommandBuildContext());
        mc.gui.setScreen(new TitleScreen());
        return new TextWindow(mc, dispatcher);
    }

    /** A new instance of each class that a fabric.mod.json on the classpath names for this entrypoint. */
    static List<Object> entrypoints(String kind) throws Exception {
        List<Object> out = new ArrayList<>();
        for (URL url : Collections.list(Main.class.getClassLoader().getResources("fabric.mod.json"))) {
            try (var r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                JsonObject mod = JsonParser.parseReader(r).getAsJsonObject();
                JsonObject points = mod.getAsJsonObject("entrypoints");
                if (points != null && points.has(kind)) {
                    // Each entry must be a plain class name; Fabric Loader also accepts objects
                    // naming a language adapter, and references to static methods or fields.
                    for (JsonElement c : points.getAsJsonArray(kind)) {
                        out.add(Class.forName(c.getAsString()).getDeclaredConstructor().newInstance());
                    }
                }
            }
        }
        return out;
    }

    private Main() {
    }
}
