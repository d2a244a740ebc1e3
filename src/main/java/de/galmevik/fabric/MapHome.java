package de.galmevik.fabric;

import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Die Heimat: eine Position pro Karte und Welt (Schlüssel = Karten-ID + Weltname).
 */
final class MapHome {
    private MapHome() {}

    /**
     * The key joins map id and world name with a slash, so each map keeps a separate home per
     * world.
     */
    private static String key(MapSession s, MapSession.WorldInfo w) {
        return s.map.id() + "/" + w.name();
    }

    /** Die Heimat in dieser Welt: x, y, z, yaw, pitch – oder null. */
    static double[] get(MapSession s, MapSession.WorldInfo w) {
        // The array holds x, y, z, yaw, pitch in that order; teleport reads it back by the same
        // indexes.
        return Api.home(key(s, w));
    }

    static void save(ServerPlayer player) {
        MapSession s = MapSession.current();
        MapSession.WorldInfo w = s == null ? null : s.worldIn(player.level().dimension());
        // Without a session or outside a map world nothing is saved and no message is shown.
        if (w == null) return;
        Api.setHome(key(s, w), new double[]{
                player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot()});
        player.sendOverlayMessage(Component.translatable("galmevik.home.set"));
    }

    static void teleport(ServerPlayer player) {
        MapSession s = MapSession.current();
        MapSession.WorldInfo w = s == null ? null : s.worldIn(player.level().dimension());
        double[] h = w == null ? null : get(s, w);
        if (h == null) {
            player.sendSystemMessage(Component.translatable("galmevik.home.none"));
            return;
        }
        // Ein manuelles Ziel beendet das Folgen
        MapTravel.stopFollowing(player);
        // An empty relative set makes every coordinate absolute; the stored yaw and pitch are
        // narrowed back to float.
        player.teleportTo(player.level(), h[0], h[1], h[2], Set.of(), (float) h[3], (float) h[4], true);
    }

    // Führt die Aktion auf dem Server-Thread für den eigenen Spieler aus; ohne Server geschieht nichts.
    static void onServer(Consumer<ServerPlayer> action) {
        Minecraft mc = Minecraft.getInstance();
        MapSession s = MapSession.current();
        MinecraftServer server = s == null ? null : s.server();
        if (server == null || mc.player == null) {
            return;
        }
        // Only the UUID crosses to the server thread, where the ServerPlayer is looked up again;
        // if the player has left by then, the action is skipped.
        UUID id = mc.player.getUUID();
        server.execute(() -> {
            ServerPlayer p = server.getPlayerList().getPlayer(id);
            if (p != null) action.accept(p);
        });
    }
}
