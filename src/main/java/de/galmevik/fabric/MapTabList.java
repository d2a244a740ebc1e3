/*
 * Keeps the client's tab list in step with the player list a map session reports. tick is the only
 * entry point: it drops its bookkeeping whenever the connection object changes, throttles
 * requests, and passes each reply to apply. apply writes PlayerInfo objects straight into the
 * connection's player map and listed set through the PlayerListAccess mixin. The shown map is the
 * state the two share, recording which synthetic ids this class added and what each one currently
 * displays. Skin profiles are fetched off-thread and read back without blocking.
 */
package de.galmevik.fabric;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.PropertyMap;

import de.galmevik.fabric.mixin.PlayerListAccess;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.chat.Component;

/**
Mirrors the players of the map session into the client's tab list.

While in a map world, {@link #tick} asks the session for its player list every
{@link #INTERVAL} ticks and adds one entry per remote player, showing the name
followed by a gray label and, once fetched, the player's skin. Entries that are no
longer reported, or all of them once the map world is left, are removed again.
*/
final class MapTabList {

    /**
     * Calls of tick between two list requests, counted only while no request is outstanding.
     */
    private static final int INTERVAL = 100;

    /**
     * Futures rather than results are stored, so each real UUID is looked up at most once; a
     * failed lookup completes with null instead of failing.
     */
    private static final Map<UUID, CompletableFuture<GameProfile>> profiles = new ConcurrentHashMap<>();

    private static ClientPacketListener owner;
    /**
     * Synthetic tab id mapped to the key "name|label|skin marker" last applied; only ids in here
     * are ever removed by apply.
     */
    private static final Map<UUID, String> shown = new HashMap<>();
    private static int ticks;
    /**
     * True while a listPlayers request is outstanding, so at most one is in flight at a time.
     */
    private static boolean asking;

    static void tick(Minecraft mc) {
        ClientPacketListener conn = mc.getConnection();
        MapSession s = MapSession.current();
        // Entries added to a previous listener are forgotten rather than removed; priming ticks to
        // INTERVAL makes the first map-world call send a request at once (++ticks gives 101).
        if (conn != owner) {
            owner = conn;
            shown.clear();
            ticks = INTERVAL;
        }
        if (conn == null) {
            return;
        }
        if (s == null || !MapSession.inMapWorld()) {
            // An empty list sends every shown id through apply's removal loop.
            if (!shown.isEmpty()) {
                apply(conn, List.of());
            }
            return;
        }
        // After a reply ticks is 0, so the next request goes out on the 100th call.
        if (asking || ++ticks < INTERVAL) {
            return;
        }
        ticks = 0;
        asking = true;
        s.listPlayers(list -> {
            asking = false;
            // A reply arriving after a reconnect is dropped, since its connection's shown state
            // was already cleared.
            if (mc.getConnection() == conn && conn == owner) {
                apply(conn, list);
            }
        });
    }

    /**
     * Each list entry is read as {uuid text, name, label}. An entry is rebuilt only when its key
     * changes, so an unchanged player costs nothing; the key gains "skin" once the profile future
     * holds a profile, which rebuilds that entry once to add the skin.
     */
    private static void apply(ClientPacketListener conn, List<String[]> list) {
        PlayerListAccess access = (PlayerListAccess) conn;
        Map<UUID, PlayerInfo> infos = access.galmevik$playerInfoMap();
        Set<PlayerInfo> listed = access.galmevik$listedPlayers();
        UUID self = Minecraft.getInstance().getUser().getProfileId();
        Set<UUID> seen = new HashSet<>();
        for (String[] p : list) {
            UUID real = uuid(p[0], p[1]);
            if (real.equals(self)) {
                continue;
            }
            // A derived id keeps these entries apart from any real entry the server sends for the
            // same player.
            UUID id = tabId(real);
            seen.add(id);
            GameProfile full = profile(real);
            String key = p[1] + "|" + p[2] + "|" + (full == null ? "" : "skin");
            if (key.equals(shown.get(id))) {
                continue;
            }
            PlayerInfo old = infos.get(id);
            if (old != null) {
                // listed holds PlayerInfo objects, not ids, so the old object must be taken out
                // before the map entry is replaced.
                listed.remove(old);
            }
            PlayerInfo info = new PlayerInfo(
                    new GameProfile(id, p[1] + "~", full == null ? PropertyMap.EMPTY : full.properties()), false);
            info.setTabListDisplayName(Component.literal(p[1])
                    .append(Component.literal(" " + p[2]).withStyle(ChatFormatting.GRAY)));
            infos.put(id, info);
            listed.add(info);
            shown.put(id, key);
        }
        // Removes every entry this class added that the latest list no longer reports, from both
        // connection collections and from shown.
        Iterator<UUID> it = shown.keySet().iterator();
        while (it.hasNext()) {
            UUID id = it.next();
            if (seen.contains(id)) {
                continue;
            }
            PlayerInfo old = infos.remove(id);
            if (old != null) {
                listed.remove(old);
            }
            it.remove();
        }
    }

    /**
     * Text that is not a UUID falls back to the offline UUID derived from the name, so such
     * players still get a stable id.
     */
    private static UUID uuid(String text, String name) {
        try {
            return UUID.fromString(text);
        } catch (IllegalArgumentException e) {
            return UUIDUtil.createOfflinePlayerUUID(name);
        }
    }

    /**
     * Name-based UUID of a fixed prefix plus the real UUID, so one player always maps to the same
     * tab id.
     */
    private static UUID tabId(UUID real) {
        return UUID.nameUUIDFromBytes(("galmevik-tab:" + real).getBytes(StandardCharsets.UTF_8));
    }

    private static GameProfile profile(UUID id) {
        // Only version 4 (random) UUIDs are looked up; name-derived offline ids are version 3 and
        // get no skin. getNow returns null until the fetch finishes, so the tick never waits.
        if (id.version() == 4) {
            CompletableFuture<GameProfile> f = profiles.computeIfAbsent(id,
                    k -> CompletableFuture.supplyAsync(() -> Minecraft.getInstance().services().profileResolver()
                            .fetchById(k).orElse(null)).exceptionally(e -> null));
            return f.getNow(null);
        }
        return null;
    }

    private MapTabList() {}
}
