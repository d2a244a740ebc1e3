package de.galmevik.fabric;

import net.minecraft.client.Minecraft;

/** The shared game for tests outside the mod's package. */
public final class GameAccess {
    public static Minecraft joinDemo() {
        Game.get().joinDemo();
        return Game.mc();
    }

    public static void closeSession() {
        MapSession.current().close();
    }

    public static void home() {
        Game.get().home();
    }

    private GameAccess() {
    }
}
