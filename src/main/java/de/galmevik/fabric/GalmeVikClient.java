/*
 * Adds the client side of the map world: a key that toggles the player's mode on the integrated
 * server, the /vmworld, /vmsethome and /vmhome client commands, and changes to the pause and
 * multiplayer screens. Pause-menu changes apply only while MapSession reports the map world. The
 * key and commands act through the current MapSession, which is null or has no server outside a
 * map session. Actions from the key run on the server thread, looked up by the player's UUID.
 * Extra buttons on multiplayer-style screens are not added as widgets: overlay draws them and
 * routes clicks to them by hooking the screen's render and mouse events.
 */
package de.galmevik.fabric;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.FriendsButton;
import net.minecraft.client.gui.components.SpriteIconButton;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.multiplayer.ServerList;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class GalmeVikClient implements ClientModInitializer {

    /**
     * Keyboard binding with key code 10, in its own category under the galmevik namespace; it is
     * registered at client start and polled once per client tick.
     */
    private static final KeyMapping TOGGLE_MODE = new KeyMapping("key.galmevik.mode",
            InputConstants.Type.KEYBOARD, 10,
            KeyMapping.Category.register(Identifier.fromNamespaceAndPath("galmevik", "galmevik")));

    @Override
    public void onInitializeClient() {
        MapWorld.cleanup();

        ChunkInfoHud.register();
        // Closes any open map session when the client shuts down; with no session there is nothing
        // to close.
        ClientLifecycleEvents.CLIENT_STOPPING.register(mc -> {
            MapSession s = MapSession.current();
            if (s != null) {
                s.close();
            }
        });

        KeyMappingHelper.registerKeyMapping(TOGGLE_MODE);
        MapBorder.register();

        // The tab list and sounds are updated each tick before queued presses of the mode key are
        // handled.
        ClientTickEvents.END_CLIENT_TICK.register(mc -> {
            MapTabList.tick(mc);
            MapSounds.tick(mc);

            // Each queued press is consumed in turn; presses made without an attached server or
            // without a player are skipped by the continue and therefore discarded.
            while (TOGGLE_MODE.consumeClick()) {
                MapSession s = MapSession.current();
                MinecraftServer server = s == null ? null : s.server();
                if (server == null || mc.player == null) {
                    continue;
                }
                // Only the UUID crosses threads: the server thread looks up its own ServerPlayer
                // by it, and does nothing if that player is not on the server.
                UUID id = mc.player.getUUID();
                server.execute(() -> {
                    ServerPlayer p = server.getPlayerList().getPlayer(id);
                    if (p != null) {
                        MapWorld.toggleMode(p);
                    }
                });
            }
        });

        ScreenEvents.AFTER_INIT.register((client, screen, width, height) -> {
            if (screen instanceof PauseScreen && MapSession.inMapWorld()) {
                pauseMenu(screen);
            }
        });

        // The greedy string argument takes the rest of the input, so world names may contain
        // spaces. Suggestions come from the session's world list, or are empty with no attached
        // server.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, context) -> dispatcher.register(
                ClientCommands.literal("vmworld")
                        .then(ClientCommands.argument("name", StringArgumentType.greedyString())
                                .suggests((ctx, builder) -> {
                                    MapSession s = MapSession.current();
                                    List<String> names = s == null || s.server() == null
                                            ? List.of()
                                            : s.worlds().stream().map(MapSession.WorldInfo::name).toList();
                                    return SharedSuggestionProvider.suggest(names, builder);
                                })
                                .executes(ctx -> {
                                    MapSession s = MapSession.current();
                                    String name = StringArgumentType.getString(ctx, "name");
                                    MapSession.WorldInfo w = s == null || s.server() == null
                                            ? null : s.worldNamed(name);
                                    // An unknown name, or a missing session, gives a translated
                                    // error naming the input; the command returns 1 either way.
                                    if (w == null) {
                                        ctx.getSource().sendError(Component.translatable(
                                                "galmevik.worlds.unknown", name));
                                    } else {
                                        WorldSwitchScreen.switchTo(w);
                                    }
                                    return 1;
                                }))));

        // Commands for saving the home point and teleporting back to it.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, context) -> {
            // Both commands share one handler that differs only in the action. The Consumer casts
            // give the method references a target type inside Map.entry.
            for (var c : List.of(
                    Map.entry("vmsethome", (Consumer<ServerPlayer>) MapHome::save),
                    Map.entry("vmhome", (Consumer<ServerPlayer>) MapHome::teleport))) {
                dispatcher.register(ClientCommands.literal(c.getKey()).executes(ctx -> {
                    if (!MapSession.inMapWorld()) {
                        ctx.getSource().sendError(Component.translatable("galmevik.home.notmap"));
                    } else {
                        // The action is handed to MapHome.onServer; outside the map world the
                        // command only reports an error.
                        MapHome.onServer(c.getValue());
                    }
                    return 1;
                }));
            }
        });

        // A vanilla multiplayer screen gets the Servers/GalmeVik tabs. Other screens judged to be
        // server lists get a single 90x20 GalmeVik button at the bottom left, 6 pixels in and 26
        // up from the bottom.
        ScreenEvents.AFTER_INIT.register((client, screen, width, height) -> {
            if (screen instanceof JoinMultiplayerScreen multiplayer) {
                // Hide widgets that repeat the screen's title.
                for (AbstractWidget w : Screens.getWidgets(screen)) {
                    // A widget counts as a repeated title when its message equals the screen
                    // title; it is hidden, not removed.
                    if (w.getMessage().equals(screen.getTitle())) {
                        w.visible = false;
                    }
                }
                overlay(screen, tabs(width, false, multiplayer));
            } else if (replacesMultiplayer(screen)) {
                overlay(screen, List.of(Button.builder(Component.translatable("galmevik.tab.galmevik"),
                        b -> Minecraft.getInstance().gui.setScreen(new GalmeVikScreen(screen)))
                        .bounds(6, height - 26, 90, 20).build()));
            }
        });
    }

    /**
     * The buttons are drawn after the screen's own rendering. A click is handled by the first
     * button under the cursor that accepts it, and that click is then blocked from the screen;
     * otherwise noneMatch yields true and the screen handles it normally.
     */
    private static void overlay(Screen screen, List<Button> buttons) {
        ScreenEvents.afterExtract(screen).register((s, g, mouseX, mouseY, delta) ->
                buttons.forEach(b -> b.extractRenderState(g, mouseX, mouseY, delta)));
        ScreenMouseEvents.allowMouseClick(screen).register((s, click) -> buttons.stream()
                .noneMatch(b -> b.isMouseOver(click.x(), click.y()) && b.mouseClicked(click, false)));
    }

    /**
     * Whether the screen looks like a server list that replaces the vanilla multiplayer
     * screen, so that a GalmeVik button is added to it.
     */
    private static boolean replacesMultiplayer(Screen screen) {
        // Excluded first, since the GalmeVik screen would otherwise get a button that opens
        // itself.
        if (screen instanceof GalmeVikScreen) {
            return false;
        }
        // A screen holding a ServerList is treated as a server list.
        for (Class<?> c = screen.getClass(); c != null && c != Screen.class; c = c.getSuperclass()) {
            // getDeclaredFields includes private fields, and the loop walks superclasses up to
            // Screen, so an inherited ServerList field also counts.
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == ServerList.class) {
                    return true;
                }
            }
        }
        // Otherwise go by the class name of non-vanilla screens, skipping names that
        // suggest an edit, connect or settings screen.
        for (Class<?> c = screen.getClass(); c != null && c != Screen.class; c = c.getSuperclass()) {
            // Vanilla classes are skipped by package prefix, so the name test only judges classes
            // from other sources.
            if (c.getName().startsWith("net.minecraft.") || c.getName().startsWith("com.mojang.")) {
                continue;
            }
            String name = c.getSimpleName().toLowerCase(Locale.ROOT);
            // For example, a class named MyServerBrowserScreen becomes myserverbrowserscreen,
            // which contains server and none of the excluded words, so it counts. ServerEditScreen
            // is refused because it contains edit.
            if ((name.contains("multiplayer") || name.contains("server"))
                    && NOT_A_LIST.stream().noneMatch(name::contains)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matched as substrings of the lower-cased simple class name, so a word such as add also
     * matches any longer name that contains it.
     */
    private static final List<String> NOT_A_LIST = List.of(
            "edit", "add", "direct", "connect", "config", "setting", "option", "info", "detail");

    /**
     * Replaces the pause screen's friends button with a players button and its player
     * reporting button with a worlds button.
     */
    private static void pauseMenu(Screen screen) {
        // Fabric returns the screen's own button list, so buttons appended to it show up on the
        // pause screen.
        List<AbstractWidget> widgets = Screens.getWidgets(screen);
        // New buttons are collected first and appended after the loop, because adding to the list
        // while iterating it would throw ConcurrentModificationException.
        List<AbstractWidget> added = new ArrayList<>();
        for (AbstractWidget w : widgets) {
            // Replaced buttons are hidden, not removed, and each new icon button takes over their
            // exact size and position.
            if (w instanceof FriendsButton) {
                w.visible = false;
                added.add(icon(w, Component.translatable("galmevik.players.title"),
                        Identifier.withDefaultNamespace("friends/friends"),
                        () -> Minecraft.getInstance().gui.setScreen(new MapPlayersScreen(screen))));
            } else if (w.getMessage().equals(Component.translatable("menu.playerReporting"))) {
                w.visible = false;
                added.add(icon(w, Component.translatable("galmevik.worlds.title"),
                        Identifier.fromNamespaceAndPath("galmevik", "worlds"),
                        () -> Minecraft.getInstance().gui.setScreen(new WorldSwitchScreen(screen))));
            }
        }
        widgets.addAll(added);
    }

    /**
     * Builds an icon button with a 15x15 sprite, sized and placed exactly over the widget it
     * replaces; pressing it runs the given action.
     */
    private static AbstractWidget icon(AbstractWidget at, Component label, Identifier sprite, Runnable action) {
        SpriteIconButton b = SpriteIconButton.builder(label, btn -> action.run(), true)
                .size(at.getWidth(), at.getHeight())
                .sprite(sprite, 15, 15)
                .withTootip()
                .build();
        b.setPosition(at.getX(), at.getY());
        return b;
    }

    /** Servers | GalmeVik, with the tab already in front shown in grey and without action. */
    static List<Button> tabs(int width, boolean galmevikActive, Screen parent) {
        int w = 100;
        // Two 100-wide tabs with a 4-pixel gap, centred; at width 400 the servers tab starts at 98
        // and the GalmeVik tab at 202.
        int x = width / 2 - w - 2;
        Button galmevik = Button.builder(Component.translatable("galmevik.tab.galmevik"),
                b -> Minecraft.getInstance().gui.setScreen(new GalmeVikScreen(parent)))
                .bounds(x + w + 4, 6, w, 20).build();
        // The tab for the screen already shown is inactive, so clicking it does nothing.
        galmevik.active = !galmevikActive;
        // Outside the vanilla server list only the GalmeVik tab is shown, centred.
        if (!(parent instanceof JoinMultiplayerScreen)) {
            // Centred alone: at width 400 the GalmeVik tab starts at 150.
            galmevik.setX(width / 2 - w / 2);
            return List.of(galmevik);
        }
        Button servers = Button.builder(Component.translatable("galmevik.tab.servers"),
                b -> Minecraft.getInstance().gui.setScreen(parent))
                .bounds(x, 6, w, 20).build();
        servers.active = galmevikActive;
        return List.of(servers, galmevik);
    }
}
