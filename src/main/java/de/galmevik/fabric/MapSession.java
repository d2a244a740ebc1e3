package de.galmevik.fabric;

import io.socket.client.Socket;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Util;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serverkarte aus dem GalmeVik-Gateway. Chunks, Spieler, Mobs und
 * Weltereignisse einer entfernten Welt werden in die lokale Welt übernommen.
 */
final class MapSession {
    private static volatile MapSession current;

    private static final int RADIUS_AUTHED = 16, RADIUS_ANONYMOUS = 12;

    /** Puffer über der Renderdistanz beim Abonnieren. */
    static final int GENERATION_MARGIN = 3;

    /** Wie lange auf einen Chunk gewartet wird, bevor er als unbekannt gilt. */
    private static final int CHUNK_WAIT_SECONDS = 2;

    /** Höchstzahl nachgeforderter Chunks je Durchlauf und Chunks je Anfrage;
     *  Wartezeit für fehlende Chunks, verdoppelt je Fehlversuch bis zum
     *  Höchstwert. */
    private static final int RETRY_MAX = 128, REQUEST_MAX = 64;
    private static final long UNAVAILABLE_MS = 20_000, UNAVAILABLE_MAX_MS = 300_000;
    final Api.MapInfo map;
    final int cap;
    private volatile int radius;

    static MapSession current() {
        return current;
    }

    /** Welt des Servers mit Höhenbereich, Spawn, zugeordneter Dimension und
     *  Weltrand (x, z, Größe), falls bekannt. */
    record WorldInfo(String name, String environment, int minY, int maxY, int spawnX, int spawnY, int spawnZ,
                    String dimension, double[] border) {
        WorldInfo withDimension(String d) {
            return new WorldInfo(name, environment, minY, maxY, spawnX, spawnY, spawnZ, d, border);
        }

        ResourceKey<Level> levelKey() {
            return ResourceKey.create(Registries.DIMENSION, Identifier.parse(dimension));
        }
    }

    /**
     * Ordnet jeder Welt eine Dimension zu: gemerkte Zuordnungen bleiben,
     * sonst die passende Vanilla-Dimension, und ist diese schon vergeben,
     * eine eigene galmevik:-Dimension aus dem Weltnamen.
     */
    static List<WorldInfo> assignDimensions(List<WorldInfo> raw, Map<String, String> known) {
        // Remembered assignments are reserved first, so a new world does not take a dimension that
        // is already assigned.
        Set<String> used = new HashSet<>(known.values());
        List<WorldInfo> out = new ArrayList<>();
        for (WorldInfo w : raw) {
            String d = known.get(w.name());
            if (d == null) {
                String vanilla = switch (w.environment()) {
                    case "NETHER" -> "minecraft:the_nether";
                    case "THE_END" -> "minecraft:the_end";
                    default -> "minecraft:overworld";
                };
                // A taken vanilla dimension yields galmevik:<name>, with characters outside
                // [a-z0-9_.-] replaced by _; for example "My World" gives galmevik:my_world.
                d = used.contains(vanilla) ? "galmevik:" + w.name().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_.-]", "_") : vanilla;
            }
            // Each assignment is reserved immediately; a second NETHER world gets its own
            // dimension.
            used.add(d);
            out.add(w.withDimension(d));
        }
        return out;
    }

    /** Vom Gateway gemeldeter Mob; look hält die Aussehensdaten als Text zum Vergleich. */
    static final class RemoteMob {
        final int id;
        final String type;
        volatile double x, y, z;
        volatile float yaw;
        volatile JSONObject data;
        volatile String look = "";

        RemoteMob(int id, String type) {
            this.id = id;
            this.type = type;
        }
    }

    /** Vom Gateway gemeldeter Spieler. */
    static final class RemotePlayer {
        final String uuid;
        volatile String name;
        volatile double x, y, z;
        volatile float yaw, pitch;
        volatile boolean sneaking;
        volatile int swings;

        RemotePlayer(String uuid, String name) {
            this.uuid = uuid;
            this.name = name;
        }
    }

    @FunctionalInterface
    private interface Handler {
        void handle(JSONObject payload) throws Exception;
    }

    private final Map<String, String> auth = new HashMap<>();
    private volatile Socket socket;
    private volatile boolean closed;
    private int backoffMs = 2000;

    /** Nur Verbindungszustand und Welten – der Kartenzustand gehört zur Welt. */
    private volatile List<WorldInfo> worlds;
    private volatile boolean restricted;
    private volatile String error;
    private final Consumer<MapSession> onChange;

    /** Aktive Welt; alles Kartenwesentliche daran hängt. */
    private volatile WorldInfo world;
    private volatile int centerX, centerZ;

    /** Empfangene, noch nicht erzeugte Chunks mit ihren Versionen. */
    private final Map<Long, MapChunk> pending = new HashMap<>();

    /** Offene Anfragen an das Gateway. */
    private final Map<Long, CompletableFuture<MapChunk>> waiting = new HashMap<>();
    private final Set<Long> generated = new HashSet<>();
    private final Map<Long, Long> versions = new HashMap<>();

    /** Dekodierte Chunks, bereit zum Einspielen. */
    private final Map<Long, MapChunk.Decoded> decoded = new ConcurrentHashMap<>();
    private final Map<Long, Map<Integer, Integer>> applied = new ConcurrentHashMap<>();

    /** Obergrenze aufgeschobener Deltas je Chunk. Bei Überlauf wird der Chunk
     *  vergessen und neu angefragt statt grenzenlos gehalten. */
    private static final int MAX_DEFERRED = 4096;
    private final Map<Long, Integer> contents = new ConcurrentHashMap<>();

    /** Aufgeschobene Änderungen, bis der Chunk geladen ist. */
    private final Map<Long, MapChunk> deferredSnapshots = new HashMap<>();
    private final Map<Long, List<Object[]>> deferredDeltas = new HashMap<>();

    /** Chunks, die es auf dem Server (noch) nicht gibt. */
    private final Set<Long> missing = ConcurrentHashMap.newKeySet();
    final Map<String, RemotePlayer> players = new ConcurrentHashMap<>();

    /** Wohin Spieler außerhalb unserer Welt wechseln. */
    final Map<String, String> movedTo = new ConcurrentHashMap<>();
    final Map<Integer, RemoteMob> mobs = new ConcurrentHashMap<>();
    volatile JSONObject time;
    volatile boolean timeChanged;
    private volatile MinecraftServer server;

    private volatile Path stateFile;

    private volatile boolean offline;

    private MapSession(Api.MapInfo map, String token, Consumer<MapSession> onChange) {
        this.map = map;
        this.onChange = onChange;
        this.cap = token != null ? RADIUS_AUTHED : RADIUS_ANONYMOUS;
        this.radius = cap;
        auth.put("serverId", map.id());
        if (token != null) {
            auth.put("token", token);
        }
    }

    /** Es gibt nur eine Sicht; neue ersetzt alte. */
    static MapSession start(Api.MapInfo map, String token, Consumer<MapSession> onChange) {
        // Only one session exists; the old one is closed before the new one becomes current.
        MapSession old = current;
        if (old != null) {
            old.close();
        }
        MapSession s = new MapSession(map, token, onChange);
        current = s;
        s.connect();
        return s;
    }

    List<WorldInfo> worlds() {
        return worlds;
    }

    boolean restricted() {
        return restricted;
    }

    String error() {
        return error;
    }

    WorldInfo world() {
        return world;
    }

    static boolean inMapWorld() {
        MapSession s = current;
        // In the map world only while a server is attached and the session is open.
        return s != null && s.server != null && !s.closed;
    }

    private void changed() {
        var c = onChange;
        if (c != null) {
            // onChange runs on the client thread, no matter which thread reported the change.
            Minecraft.getInstance().execute(() -> c.accept(this));
        }
    }

    /**
     * Gemeinsamer HTTP-Client für Socket.io-Anfragen und WebSocket. Seine
     * Threads sind Daemon-Threads und halten das Spiel nicht am Leben.
     */
    private static final OkHttpClient HTTP = new OkHttpClient.Builder()
            .dispatcher(new Dispatcher(new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60,
                    TimeUnit.SECONDS, new SynchronousQueue<>(), r -> {
                        Thread t = new Thread(r, "GalmeVik OkHttp");
                        t.setDaemon(true);
                        return t;
                    })))
            .readTimeout(0, TimeUnit.MILLISECONDS)
            .build();

    private void connect() {
        if (closed) {
            return;
        }
        var options = io.socket.client.IO.Options.builder()
                .setForceNew(true)
                .setReconnection(false) // Wiederverbindung steuern wir selbst: neues Token, eigener Backoff.
                .setTransports(new String[]{"websocket"})
                .setTimeout(10_000)
                .setAuth(auth)
                .build();
        options.callFactory = HTTP;
        options.webSocketFactory = HTTP;

        Socket s = io.socket.client.IO.socket(
                URI.create(map.gateway().replaceAll("/+$", "") + "/web"), options);
        socket = s;

        s.on("connect", args -> {
            // A successful connection resets the backoff, so the next outage starts again at 2 s.
            backoffMs = 2000;
            error = null;
            // After a reconnect the old subscription is sent again with the known versions.
            if (world != null) {
                subscribe(centerX, centerZ, true);
            }
        });
        s.on("connect_error", args -> {
            if (socket != s)
                return; // Fehler eines alten Versuchs nicht bewerten.

            String reason = args.length > 0 ? String.valueOf(args[0]) : "";
            GalmeVikMod.LOG.warn("GalmeVik-Gateway: {}", reason.length() > 200 ? reason.substring(0, 200) : reason);
            error = reason.contains("unknown_server") ? "unknown_server" : "offline";
            changed();
            reconnectLater(s);
        });
        s.on("disconnect", args -> {
            if (socket == s)
                reconnectLater(s); // Veraltete Trennung nicht bewerten, sonst droht eine Wiederverbindungsschleife.
        });

        on(s, "server:status", this::onStatus);
        on(s, "world:chunk:snapshot", this::onSnapshot);
        on(s, "world:chunk:delta", this::onDelta);
        on(s, "world:chunk:unload", this::onUnavailable);
        on(s, "map:sync:required", o -> {
            // Lücke: neu anmelden statt still zu driften.
            if (world != null)
                subscribe(centerX, centerZ, true);
        });

        on(s, "player:snapshot", this::onPlayerSnapshot);
        on(s, "player:join", o -> updatePlayer(o.getJSONObject("player"), true));
        on(s, "player:leave", o -> {
            String uuid = o.optString("uuid");
            String to = o.optString("toWorld", "");
            if (to.isEmpty())
                movedTo.remove(uuid);
            else
                movedTo.put(uuid, to);
            // Dropped only after its new world is noted, so a server tick in between still follows it.
            players.remove(uuid);
        });
        on(s, "player:position", o -> {
            if (!currentWorld(o))
                return;

            var list = o.getJSONArray("positions");
            for (int i = 0; i < list.length(); i++)
                updatePlayer(list.getJSONObject(i), false);
        });
        on(s, "player:teleport", o -> updatePlayer(o.getJSONObject("position"), false));
        on(s, "player:metadata", o -> {
            RemotePlayer p = players.get(o.optString("uuid"));
            if (p != null && o.has("sneaking"))
                p.sneaking = o.optBoolean("sneaking");
        });
        on(s, "player:action", o -> {
            RemotePlayer p = players.get(o.optString("uuid"));
            if (p != null)
                p.swings++;
        });

        on(s, "mob:update", o -> {
            if (!currentWorld(o))
                return;

            var list = o.getJSONArray("mobs");
            Set<Integer> seen = new HashSet<>();
            for (int i = 0; i < list.length(); i++) {
                seen.add(updateMob(list.getJSONObject(i)));
            }
            // mob:update is a full list; mobs not listed are removed.
            mobs.keySet().retainAll(seen);
        });
        on(s, "mob:delta", o -> {
            if (!currentWorld(o))
                return;

            var list = o.getJSONArray("mobs");
            for (int i = 0; i < list.length(); i++) {
                updateMob(list.getJSONObject(i));
            }
            var removed = o.optJSONArray("removed");
            if (removed != null) {
                for (int i = 0; i < removed.length(); i++) {
                    mobs.remove(removed.getInt(i));
                }
            }
        });

        /* Weltereignisse als Geräusche, nur für die aktive Welt. */
        for (String type : new String[]{"notes", "jukebox", "horns", "explosions"}) {
            on(s, "world:" + type, o -> {
                if (currentWorld(o))
                    MapSounds.queue(type, o);
            });
        }
        on(s, "world:time", o -> {
            if (currentWorld(o)) {
                time = o;
                timeChanged = true;
            }
        });

        s.connect();
    }

    private void on(Socket s, String event, Handler h) {
        s.on(event, args -> {
            // Events from replaced sockets, and payloads without a JSONObject, are dropped.
            if (socket != s || args.length == 0 || !(args[0] instanceof JSONObject o)) {
                return;
            }

            try {
                h.handle(o);
            } catch (Exception e) {
                // A faulty payload ends only this event; the socket keeps running.
                GalmeVikMod.LOG.warn("GalmeVik: {} nicht lesbar: {}", event, e.toString());
            }
        });
    }

    /**
     * Arguments alternate as key and value; an odd number throws ArrayIndexOutOfBoundsException,
     * which is rethrown as IllegalArgumentException.
     */
    private static JSONObject obj(Object... kv) {
        var o = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) {
                o.put((String) kv[i], kv[i + 1]);
            }
            return o;
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    private void reconnectLater(Socket s) {
        if (closed || socket != s)
            return;
        // Cleared before close, so the resulting disconnect no longer counts as current and causes
        // no second reconnect.
        socket = null;
        s.off();
        s.close();

        int delay = backoffMs;
        // Backoff doubles up to 30 s: 2, 4, 8, 16, 30 s.
        backoffMs = Math.min(backoffMs * 2, 30_000);
        CompletableFuture.runAsync(() -> {}, CompletableFuture.delayedExecutor(delay, TimeUnit.MILLISECONDS))
                // Token frisch holen, bei Fehler das alte behalten.
                .thenCompose(v -> Api.gatewayToken().exceptionally(e -> auth.get("token")))
                .thenAccept(token -> {
                    if (token != null)
                        auth.put("token", token);
                    connect();
                });
    }

    void close() {
        // Set first, so running callbacks and the reconnect see the closed session.
        closed = true;
        if (current == this) {
            current = null;
        }
        Socket s = socket;
        socket = null;
        if (s != null) {
            s.off();
            s.close();
        }

        synchronized (this) {
            // Waiting futures complete with null so chunkFor callers do not hang until the
            // timeout.
            waiting.values().forEach(f -> f.complete(null));
            waiting.clear();
            pending.clear();
        }

        decoded.clear();
    }

    private void onStatus(JSONObject o) throws Exception {
        restricted = o.optBoolean("restricted");
        var w = o.optJSONArray("worlds");
        var list = new ArrayList<WorldInfo>();
        if (w != null) {
            for (int i = 0; i < w.length(); i++) {
                var x = w.getJSONObject(i);
                var spawn = x.optJSONObject("spawn");
                var b = x.optJSONObject("border");
                // Missing fields in border become NaN through optDouble.
                double[] border = b == null ? null : new double[]{b.optDouble("x"), b.optDouble("z"), b.optDouble("size")};

                list.add(new WorldInfo(x.getString("name"), x.optString("environment", "NORMAL"),
                        x.optInt("minY", -64), x.optInt("maxY", 320),
                        spawn == null ? 0 : spawn.optInt("x"), spawn == null ? 64 : spawn.optInt("y", 64),
                        spawn == null ? 0 : spawn.optInt("z"), null, border));
            }
        }
        worlds = assignDimensions(list, MapWorld.savedDimensions(map.id()));
        changed();
        var s = server;
        if (s != null) {
            // Borders are applied on the server thread, not the socket thread.
            s.execute(() -> MapWorld.applyBorders(s, this)); // im Spiel sofort folgen
        }
    }

    /* === Weltenwechsel. === */

    /** Welt zur Anzeige wählen, ohne am laufenden Spiel zu rühren. */
    void selectWorld(WorldInfo w, boolean offline) {
        world = w;
        this.offline = offline;
        stateFile = MapWorld.stateFile(map.id(), w.name());
        loadState();
        subscribe(SectionPos.blockToSectionCoord(w.spawnX()), SectionPos.blockToSectionCoord(w.spawnZ()), true);
    }

    /** Kennung der gespeicherten Chunkstände: Versionen, Inhalts-Hashes und Abschnitts-Hashes je Chunk. */
    private static final int STATE_MAGIC = 0x564D4332;

    private void loadState() {
        Path f = stateFile;
        if (f == null || !Files.exists(f))
            return;

        try (var in = new DataInputStream(new BufferedInputStream(
                new GZIPInputStream(Files.newInputStream(f))))) {
            // A file with a different magic is ignored; all chunks are then loaded again.
            if (in.readInt() != STATE_MAGIC) {
                return; // Fremdes oder veraltetes Format: lieber einmal neu laden als fehldeuten.
            }

            int n = in.readInt();
            synchronized (this) {
                for (int i = 0; i < n; i++) {
                    long k = in.readLong(), v = in.readLong();
                    int content = in.readInt();
                    // Content 0 means unknown and is not stored.
                    if (content != 0) {
                        contents.put(k, content);
                    }

                    // Up to 255 sections are stored per chunk, as one unsigned byte; the section Y
                    // is written as a signed byte.
                    int sections = in.readUnsignedByte();
                    Map<Integer, Integer> h = new ConcurrentHashMap<>();
                    for (int j = 0; j < sections; j++) {
                        h.put((int) in.readByte(), in.readInt());
                    }

                    versions.put(k, v);
                    applied.put(k, h);
                    // Chunks from the file count as generated, so snapshots for them go to the
                    // server thread instead of pending.
                    generated.add(k); // gilt als bereits in der lokalen Welt erzeugt
                }
            }
            GalmeVikMod.LOG.info("GalmeVik: {} Chunks aus der lokalen Welt bekannt", n);
        } catch (Exception e) {
            GalmeVikMod.LOG.warn("{} nicht lesbar, Chunks werden neu geladen: {}", f, e.toString());
        }
    }

    void saveState() {
        Path f = stateFile;
        // Without the world folder, nothing is saved; no directory is created.
        if (f == null || !Files.exists(f.getParent()))
            return;

        // Stand unter Sperre kopieren, geschrieben wird danach.
        var rows = new ArrayList<long[]>();
        var hashes = new ArrayList<Map<Integer, Integer>>();
        synchronized (this) {
            for (var e : applied.entrySet()) {
                Long v = versions.get(e.getKey());
                // Only chunks with both a version and applied data are written, matching what
                // loadState reads back.
                if (v == null)
                    continue;

                rows.add(new long[]{e.getKey(), v});
                hashes.add(Map.copyOf(e.getValue()));
            }
        }

        // Written to a sibling file first and moved afterwards; on a write error the existing file
        // stays untouched.
        Path tmp = f.resolveSibling(f.getFileName() + ".tmp");
        try (var out = new DataOutputStream(new BufferedOutputStream(
                new GZIPOutputStream(Files.newOutputStream(tmp))))) {
            out.writeInt(STATE_MAGIC);
            out.writeInt(rows.size());
            for (int i = 0; i < rows.size(); i++) {
                out.writeLong(rows.get(i)[0]);
                out.writeLong(rows.get(i)[1]);
                out.writeInt(contents.getOrDefault(rows.get(i)[0], 0));

                out.writeByte(hashes.get(i).size());
                for (var h : hashes.get(i).entrySet()) {
                    out.writeByte(h.getKey());
                    out.writeInt(h.getValue());
                }
            }
        } catch (Exception e) {
            GalmeVikMod.LOG.warn("{} nicht gespeichert: {}", f, e.toString());
            return;
        }

        // Erst als Ganzes ersetzen, damit keine halbe Datei zurückbleibt.
        try {
            Files.move(tmp, f, StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE);
        } catch (Exception e) {
            GalmeVikMod.LOG.warn("{} nicht gespeichert: {}", f, e.toString());
        }
    }

    /**
     * Wechselt auf die Welt w. Bei derselben Welt wird nur das Abo verschoben,
     * sonst wird der Kartenzustand ausgetauscht.
     */
    void activate(WorldInfo w, int cx, int cz) {
        WorldInfo old = world;
        // The same world only shifts the subscription; state and data are kept.
        if (old != null && old.name().equals(w.name())) {
            subscribe(cx, cz, false);
            return;
        }

        // Saved before clearing, while stateFile still points to the old world.
        saveState(); // die alte Welt bleibt gemerkt, bevor sie ausgetauscht wird
        synchronized (this) {
            waiting.values().forEach(f -> f.complete(null));
            waiting.clear();
            pending.clear();
            generated.clear();
            versions.clear();
            applied.clear();
            contents.clear();
            missing.clear();
            unavailableUntil.clear();
            requestQueue.clear();

            // World and file change under the lock together, so chunkFor does not see a new world
            // with old data.
            world = w;
            stateFile = MapWorld.stateFile(map.id(), w.name());
        }

        decoded.clear();
        deferredSnapshots.clear();
        deferredDeltas.clear();
        players.clear();
        mobs.clear();
        time = null;

        loadState();

        // Mit Datenstand: Lücken füllt der Server nach.
        subscribe(cx, cz, true);
    }

    /** Welt per Name, notfalls aus den gespeicherten Welten. */
    WorldInfo worldNamed(String name) {
        var list = worlds;
        if (list != null) {
            for (WorldInfo w : list) {
                if (w.name().equals(name))
                    return w;
            }
        }

        for (WorldInfo w : MapWorld.savedWorlds(map.id())) {
            if (w.name().equals(name))
                return w;
        }

        return null;
    }

    /** Welt zu einer Dimension, notfalls aus den gespeicherten Welten. */
    WorldInfo worldIn(ResourceKey<Level> dimension) {
        var list = worlds;
        if (list == null) {
            list = MapWorld.savedWorlds(map.id());
        }

        for (WorldInfo w : list) {
            if (w.levelKey().equals(dimension))
                return w;
        }

        return null;
    }

    /**
     * Fragt die verbundenen Spieler samt Welt ab (uuid, Name, Welt). done läuft
     * im Client-Thread, ohne Verbindung mit leerer Liste.
     */
    void listPlayers(Consumer<List<String[]>> done) {
        Socket s = socket;
        if (s == null) {
            // Without a connection, done still runs on the client thread, with an empty list.
            Minecraft.getInstance().execute(() -> done.accept(List.of()));
            return;
        }

        s.emit("map:players:list", new Object[]{obj("serverId", map.id())}, args -> {
            List<String[]> out = new ArrayList<>();
            try {
                // A missing or non-object reply gives an empty list; a faulty entry ends reading,
                // but entries read so far are kept.
                var list = args.length > 0 && args[0] instanceof JSONObject o ? o.optJSONArray("players") : null;
                if (list != null) {
                    for (int i = 0; i < list.length(); i++) {
                        var p = list.getJSONObject(i);
                        out.add(new String[]{p.getString("uuid"), p.getString("name"), p.getString("world")});
                    }
                }
            } catch (Exception e) {
                GalmeVikMod.LOG.warn("Spielerliste nicht lesbar: {}", e.toString());
            }
            Minecraft.getInstance().execute(() -> done.accept(out));
        });
    }

    /** Voller oder teilweiser Zustand einer Kreatur. Aussehen nur bei Änderung neu. */
    private int updateMob(JSONObject m) throws Exception {
        int id = m.getInt("id");
        RemoteMob r = mobs.get(id);
        // A new type at the same id creates a fresh mob, so old look data is not carried over.
        if (r == null || !r.type.equals(m.getString("type"))) {
            r = new RemoteMob(id, m.getString("type"));
            mobs.put(id, r);
        }

        r.x = m.getDouble("x");
        r.y = m.getDouble("y");
        r.z = m.getDouble("z");
        r.yaw = (float) m.optDouble("yaw", 0);

        JSONObject look = new JSONObject();
        for (String key : new String[]{"variant", "baby", "color", "equipment", "saddle", "chest", "armor", "armorColor", "pose"}) {
            if (m.has(key)) {
                look.put(key, m.get(key));
            }
        }

        String text = look.toString();
        // data is replaced only on a change, so readers can detect changes by identity.
        if (!text.equals(r.look)) {
            r.data = look;
            r.look = text;
        }
        return id;
    }

    /** Anmelden oder das Gebiet nachziehen. Bekannte Chunks werden mit ihrer Version mitgeschickt. */
    void subscribe(int cx, int cz, boolean refresh) {
        centerX = cx;
        centerZ = cz;

        Socket s = socket;
        WorldInfo w = world;
        if (s == null || w == null) {
            return;
        }

        /* Radius: Renderdistanz plus Puffer, höchstens cap. */
        var r = Math.min(cap, Minecraft.getInstance().options.renderDistance().get() + GENERATION_MARGIN);
        radius = r;

        var known = new JSONArray();
        synchronized (this) {
            // At most 3000 known chunks are sent; with r = 16 (33×33 = 1089) the limit is never
            // reached.
            for (int dx = -r; dx <= r && known.length() < 3000; dx++) {
                for (int dz = -r; dz <= r && known.length() < 3000; dz++) {
                    long k = MapChunk.key(cx + dx, cz + dz);
                    var v = versions.get(k);
                    // A version without applied data does not count as known, so the server sends
                    // the full chunk.
                    if (v != null && applied.containsKey(k)) {
                        known.put(new JSONArray().put(cx + dx).put(cz + dz).put(v));
                    }
                }
            }
        }

        s.emit("map:subscribe", obj(
                "serverId", map.id(), "world", w.name(),
                "cx", cx, "cz", cz, "radius", r, "refresh", refresh,
                "known", known));
    }

    int centerX() {
        return centerX;
    }

    int centerZ() {
        return centerZ;
    }

    /** Bis wann fehlende Chunks nicht erneut angefragt werden, samt Zahl der Fehlversuche. */
    private final Map<Long, long[]> unavailableUntil = new ConcurrentHashMap<>();

    /** Fordert fehlende Chunks im abonnierten Kreis erneut an, höchstens RETRY_MAX je Durchlauf. */
    void retryMissing() {
        Socket s = socket;
        WorldInfo w = world;
        if (s == null || w == null) {
            return;
        }
        int cx0 = centerX, cz0 = centerZ, r = radius;

        long now = System.currentTimeMillis();

        /* Vom Zentrum nach außen, damit die Mitte zuerst kommt. */
        var circle = new ArrayList<int[]>();
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                // The 0.5 tolerance matches subscribed(), so the retry circle and the subscription
                // circle match.
                if (Math.hypot(dx, dz) <= r + 0.5) {
                    circle.add(new int[]{dx, dz});
                }
            }
        }

        // Sorted by squared distance; with RETRY_MAX the center wins over the edge.
        circle.sort((a, b) -> Integer.compare(a[0] * a[0] + a[1] * a[1], b[0] * b[0] + b[1] * b[1]));

        JSONArray batch = new JSONArray();
        int wanted = 0;
        for (int[] d : circle) {
            int cx = cx0 + d[0], cz = cz0 + d[1];
            long k = MapChunk.key(cx, cz);

            synchronized (this) {
                // Only chunks with both data and version count as complete; held data is not
                // requested again.
                if ((applied.containsKey(k) && versions.containsKey(k)) || pending.containsKey(k)) {
                    continue;
                }
            }

            long[] u = unavailableUntil.get(k);
            if (u != null && u[0] > now) {
                continue;
            }

            batch.put(new JSONArray().put(cx).put(cz));
            // Begrenzt: den Rest holt der nächste Durchlauf.
            if (++wanted >= RETRY_MAX) {
                break;
            }

            // Batches hold at most REQUEST_MAX chunks; 128 wanted chunks give two requests of 64.
            if (batch.length() == REQUEST_MAX) {
                s.emit("map:chunks:request", obj("serverId", map.id(), "world", w.name(), "chunks", batch));
                batch = new JSONArray();
            }
        }

        if (batch.length() > 0) {
            s.emit("map:chunks:request", obj("serverId", map.id(), "world", w.name(), "chunks", batch));
        }
    }

    /** Anfragen werden gesammelt und nach 100 ms gebündelt verschickt. */
    private final Set<Long> requestQueue = ConcurrentHashMap.newKeySet();

    private final AtomicBoolean flushScheduled = new AtomicBoolean();

    private void requestChunk(int cx, int cz) {
        requestQueue.add(MapChunk.key(cx, cz));
        // Only the first request within 100 ms schedules a flush; later ones only join the set.
        if (flushScheduled.compareAndSet(false, true)) {
            CompletableFuture.delayedExecutor(100, TimeUnit.MILLISECONDS).execute(this::flushRequests);
        }
    }

    private void flushRequests() {
        // The flag is reset before draining, so keys added during sending trigger a new flush.
        flushScheduled.set(false);
        Socket s = socket;
        WorldInfo w = world;
        if (s == null || w == null || closed) {
            return;
        }

        JSONArray batch = new JSONArray();
        Iterator<Long> it = requestQueue.iterator();
        while (it.hasNext()) {
            long k = it.next();
            it.remove();
            // Keys carry cx in the upper 32 bits and cz in the lower 32 bits; the casts split them
            // back into chunk coordinates.
            batch.put(new JSONArray().put((int) (k >> 32)).put((int) k));
            if (batch.length() == REQUEST_MAX) {
                s.emit("map:chunks:request", obj("serverId", map.id(), "world", w.name(), "chunks", batch));
                batch = new JSONArray();
            }
        }

        if (batch.length() > 0) {
            s.emit("map:chunks:request", obj("serverId", map.id(), "world", w.name(), "chunks", batch));
        }
    }

    /** Liegt der Chunk innerhalb des abonnierten Kreises um das Zentrum? */
    private boolean subscribed(int cx, int cz) {
        // Distance in chunks; with radius 12, chunk (12, 3) from the center (12.37) still counts
        // as subscribed.
        return Math.hypot(cx - centerX, cz - centerZ) <= radius + .5;
    }

    private HolderLookup<Biome> biomes() {
        MinecraftServer s = server;
        return s == null ? null : s.registryAccess().lookupOrThrow(Registries.BIOME);
    }

    /**
     * Daten für einen Chunk der aktiven Welt; null, wenn es nichts gibt,
     * BARRIER für Chunks, die es auf dem Server nicht gibt oder die ohne
     * Verbindung nicht zu erfragen sind. Dekodiert wird im Hintergrund.
     */
    CompletableFuture<MapChunk.Decoded> chunkFor(String dimension, int cx, int cz) {
        WorldInfo w = world;
        if (closed || w == null || !w.dimension().equals(dimension)) {
            return CompletableFuture.completedFuture(null);
        }

        long k = MapChunk.key(cx, cz);
        final CompletableFuture<MapChunk> f;
        synchronized (this) {
            // generated is set before any check, so later snapshots go to the server thread
            // instead of pending.
            generated.add(k);

            // Held data is consumed here; version and content become valid at the same moment.
            MapChunk c = pending.remove(k);
            if (c != null) {
                versions.put(k, c.version());
                contents.put(k, c.contentHash());
                f = CompletableFuture.completedFuture(c);
            } else if (missing.contains(k)) {
                forget(k);
                return CompletableFuture.completedFuture(barrier(k));
            }
            // Außerhalb des Abos wird nicht um Daten gebeten.
            else if (!subscribed(cx, cz)) {
                forget(k);
                return CompletableFuture.completedFuture(null);
            }
            // Ohne Verbindung gibt es nichts mehr zu erfragen.
            else if ((offline && socket == null) || this.error != null) {
                forget(k);
                return CompletableFuture.completedFuture(barrier(k));
            } else {
                // Concurrent calls for the same chunk share one future, so only one request goes
                // out.
                f = waiting.computeIfAbsent(k, x -> new CompletableFuture<>());
            }
        }
        // The request goes out only after leaving the lock, because requestChunk may start an
        // executor.
        if (!f.isDone()) {
            requestChunk(cx, cz);
        }

        // After CHUNK_WAIT_SECONDS the future completes with null; decoding runs on the background
        // executor, not the caller's thread.
        return f.completeOnTimeout(null, CHUNK_WAIT_SECONDS, TimeUnit.SECONDS).thenApplyAsync(c -> {
            synchronized (this) {
                // remove(k, f) removes only this future, not a newer one for the same key.
                waiting.remove(k, f);
            }

            // Checked after the wait, because close may have run in the meantime.
            if (closed) {
                return null;
            }

            if (c == null) {
                synchronized (this) {
                    forget(k); // Versuch nicht merken – die nächste Runde holt nach.
                }

                // Fehlt der Chunk auf dem Server, Sperrchunk statt leer.
                return missing.contains(k) ? barrier(k) : null;
            }
            try {
                var d = c.decode(biomes());
                decoded.put(k, d);
                return d;
            } catch (Exception e) {
                GalmeVikMod.LOG.warn("Chunk {} {} nicht lesbar: {}", cx, cz, e.toString());

                // Nicht merken: der nächste Durchlauf soll einen neuen Versuch bekommen.
                synchronized (this) {
                    forget(k);
                }
                return null;
            }
        }, Util.backgroundExecutor());
    }

    /** Sperrchunk: buildTerrain holt ihn wie dekodierte Daten über takeDecoded ab. */
    private MapChunk.Decoded barrier(long k) {
        decoded.put(k, MapChunk.Decoded.BARRIER);
        return MapChunk.Decoded.BARRIER;
    }

    /** Fehlt der Chunk auf dem Server, ohne dass Daten eingespielt wurden? */
    boolean outside(int cx, int cz) {
        long k = MapChunk.key(cx, cz);
        // Missing but already applied counts as inside, so existing terrain stays.
        return missing.contains(k) && !applied.containsKey(k);
    }

    /** Wurden Daten für den Chunk eingespielt? */
    boolean terrain(int cx, int cz) {
        return applied.containsKey(MapChunk.key(cx, cz));
    }

    /** Wie es um einen Chunk steht, in Klartext für die Diagnose. */
    String debugState(int cx, int cz) {
        long k = MapChunk.key(cx, cz);
        long[] u = unavailableUntil.get(k);
        synchronized (this) {
            Long v = versions.get(k);
            String state;
            if (waiting.containsKey(k)) {
                state = "waiting for gateway";
            } else if (pending.containsKey(k)) {
                state = "received, not generated yet";
            } else if (missing.contains(k)) {
                state = u != null ? "not on server (retry in "
                        + Math.max(0, (u[0] - System.currentTimeMillis()) / 1000) + " s)" : "missing (timeout, retrying)";
            } else if (applied.containsKey(k)) {
                state = "data v" + v;
            } else if (generated.contains(k)) {
                state = "empty (generated before data, retrying)";
            } else {
                state = "unknown";
            }

            return state + (subscribed(cx, cz) ? "" : ", outside subscription r=" + radius);
        }
    }

    private void forget(long k) {
        versions.remove(k);
        applied.remove(k);
        contents.remove(k);
    }

    MapChunk.Decoded takeDecoded(String dimension, int cx, int cz) {
        WorldInfo w = world;
        if (w == null || !w.dimension().equals(dimension)) {
            return null;
        }

        MapChunk.Decoded d = decoded.remove(MapChunk.key(cx, cz));
        if (d != null && d != MapChunk.Decoded.BARRIER) {
            // Ab jetzt gilt dieser Stand; Gleiches spielt der Serverthread nicht mehr ein.
            applied.put(MapChunk.key(cx, cz), new ConcurrentHashMap<>(d.hashes()));
        }
        return d;
    }

    /* === Empfang und Einspielung. === */

    private boolean currentWorld(JSONObject o) {
        WorldInfo w = world;
        return w != null && w.name().equals(o.optString("world"));
    }

    private void onSnapshot(JSONObject o) throws Exception {
        if (!currentWorld(o))
            return;

        var c = MapChunk.fromJson(o);
        long k = c.key();
        missing.remove(k); // kommt der Chunk, gibt es ihn wieder
        unavailableUntil.remove(k);

        synchronized (this) {
            /* Wartet eine Anfrage darauf, geht der Chunk direkt an sie. */
            var f = waiting.remove(k);
            if (f != null) {
                versions.put(k, c.version());
                contents.put(k, c.contentHash());
                f.complete(c);
                return;
            }

            // Ungenerated chunks keep only the newest snapshot in pending; an older one is
            // overwritten.
            if (!generated.contains(k)) {
                // Noch nie geladen: Daten warten, bis der Chunk entsteht.
                pending.put(k, c);

                // Ist der Chunk schon geladen, gleich übernehmen.
                MinecraftServer s = server;
                if (s != null) {
                    // The chunk may already be loaded without having passed through chunkFor;
                    // adoptLoaded checks this on the server thread.
                    s.execute(() -> adoptLoaded(s, k));
                }
                return;
            }

            Long known = versions.get(k);
            // known == c.version() compares the unboxed long; an identical version with applied
            // data needs no work.
            if (known != null && known == c.version() && applied.containsKey(k)) {
                return;
            }

            // Gleicher Inhalt unter neuer Version: nur die Version merken.
            int content = c.contentHash();
            // Content hash 0 counts as unknown and never skips.
            if (content != 0 && applied.containsKey(k) && Integer.valueOf(content).equals(contents.get(k))) {
                versions.put(k, c.version());
                return;
            }

            // Sonst gleich jetzt merken: liegen mehrere Neuerungen vor, gewinnt die zuletzt empfangene.
            versions.put(k, c.version());
        }

        MinecraftServer s = server;
        if (s == null)
            return; // ohne Server bleibt nur die Version gemerkt.

        s.execute(() -> applySnapshot(s, c));
    }

    private void onDelta(JSONObject o) throws Exception {
        if (!currentWorld(o))
            return;

        int cx = o.getInt("cx"), cz = o.getInt("cz");
        long k = MapChunk.key(cx, cz);
        long base = o.getLong("baseVersion"), version = o.getLong("version");

        var changes = o.getJSONArray("changes");
        var list = new ArrayList<Object[]>(changes.length());

        for (int i = 0; i < changes.length(); i++) {
            var c = changes.getJSONArray(i);
            list.add(new Object[]{c.getInt(0), c.getInt(1), c.getInt(2), c.getString(3)});
        }

        synchronized (this) {
            MapChunk p = pending.get(k);
            if (p != null) {
                // For chunks not yet generated, deltas are applied to the held data, and the
                // version moves with them.
                list.forEach(p::addDelta);
                p.setVersion(version);
                return;
            }

            // Deltas are dropped while a request is waiting; the incoming snapshot already carries
            // the newer state.
            if (!generated.contains(k) || waiting.containsKey(k)) {
                return; // Chunk noch nicht erzeugt oder Antwort ausstehend.
            }

            Long known = versions.get(k);

            // Passt die Basisversion nicht, den ganzen Chunk neu anfragen.
            if (known == null || known != base) {
                requestChunk(cx, cz);
                versions.remove(k); // weitere Deltas verwerfen, bis neue Daten da sind
                return;
            }

            versions.put(k, version);
            // After a delta, the content hash no longer matches, so identical-content snapshots
            // are not skipped.
            contents.remove(k);
        }

        MinecraftServer s = server;
        if (s != null) {
            s.execute(() -> applyDelta(s, cx, cz, list));
        }
    }

    private void onUnavailable(JSONObject o) throws Exception {
        if (!currentWorld(o))
            return;

        long k = MapChunk.key(o.getInt("cx"), o.getInt("cz"));
        synchronized (this) {
            pending.remove(k);

            /* Ohne eingespielte Daten gilt der Chunk als fehlend. */
            if (!generated.contains(k) || waiting.containsKey(k) || !applied.containsKey(k)) {
                missing.add(k);
            }

            long[] u = unavailableUntil.computeIfAbsent(k, x -> new long[2]);
            // Je Fehlversuch doppelt so lange warten, höchstens UNAVAILABLE_MAX_MS.
            u[0] = System.currentTimeMillis() + Math.min(UNAVAILABLE_MAX_MS, UNAVAILABLE_MS << (int) Math.min(10, u[1]));
            // u[1] is incremented after computing the deadline, so the first failure waits the
            // base 20 s.
            u[1]++;

            var f = waiting.remove(k);
            if (f != null) {
                f.complete(null);
            }
        }
    }

    private LevelChunk loadedChunk(MinecraftServer s, int cx, int cz) {
        WorldInfo w = world;
        ServerLevel level = w == null ? null : s.getLevel(w.levelKey());
        return level == null ? null : level.getChunkSource().getChunkNow(cx, cz);
    }

    private void applySnapshot(MinecraftServer s, MapChunk c) {
        if (closed)
            return;

        int cx = c.cx, cz = c.cz;
        long k = c.key();

        LevelChunk chunk = loadedChunk(s, cx, cz);
        if (chunk == null) {
            // Noch nicht geladen: beim Laden nachholen (onChunkLoaded).
            deferredSnapshots.put(k, c);
            // A newer snapshot replaces deferred deltas, since those were based on an older state.
            deferredDeltas.remove(k);
            return;
        }

        MapChunk.Decoded d;
        try {
            d = c.decode(biomes());
        } catch (Exception e) {
            GalmeVikMod.LOG.warn("Chunk {} {} nicht lesbar: {}", cx, cz, e.toString());
            return;
        }

        ServerLevel level = (ServerLevel) chunk.getLevel();
        var before = applied.computeIfAbsent(k, x -> new ConcurrentHashMap<>());

        /* Zuerst zählen: weichen mehr als zwei Abschnitte ab, wird der Chunk
           am Ende als Ganzes neu gesendet statt Block für Block. */
        boolean bulk = false;
        int changes = 0;
        for (int sy = chunk.getMinSectionY(); sy <= chunk.getMaxSectionY() && !bulk; sy++) {
            Integer want = d.hashes().get(sy);
            // A section without a target hash must end up as air; it differs as long as it still
            // contains blocks.
            boolean differ = want == null
                    ? !chunk.getSection(chunk.getSectionIndexFromSectionY(sy)).hasOnlyAir()
                    : !want.equals(before.get(sy));

            if (differ) {
                changes++;
            }

            // Only the first two differing sections stay block-by-block; from the third on, bulk
            // is set and the loop stops counting.
            bulk = changes > 2;
        }

        var pos = new BlockPos.MutableBlockPos();
        for (int sy = chunk.getMinSectionY(); sy <= chunk.getMaxSectionY(); sy++) {
            Integer want = d.hashes().get(sy);
            Integer have = before.get(sy);
            if (want != null && want.equals(have)) {
                continue;
            }

            LevelChunkSection section = chunk.getSection(chunk.getSectionIndexFromSectionY(sy));
            // An empty section with no target hash needs no writes; its old hash is dropped.
            if (want == null && section.hasOnlyAir()) {
                before.remove(sy);
                continue;
            }

            for (int i = 0; i < 4096; i++) {
                BlockState target = d.at(sy, i);
                // Section index i packs x in bits 0-3, z in bits 4-7 and y in bits 8-11; for
                // example i = 0x1A3 gives x 3, z 10, y 1.
                if (section.getBlockState(i & 15, i >> 8, (i >> 4) & 15) == target) {
                    continue;
                }

                // The same unpacking is used in world coordinates; chunk (2, -1) with i = 0x1A3 in
                // section 4 gives block (35, 65, -6).
                pos.set(cx * 16 + (i & 15), sy * 16 + (i >> 8), cz * 16 + ((i >> 4) & 15));
                // In bulk mode single-block updates are suppressed, because resend sends the whole
                // chunk afterwards.
                setBlock(level, chunk, pos, target, !bulk);
            }

            // Hashes are updated only after all blocks of the section have been set, so an aborted
            // section is not marked as up to date.
            if (want == null) {
                before.remove(sy);
            } else {
                before.put(sy, want);
            }
        }

        contents.put(k, c.contentHash());

        if (bulk) {
            resend(s, level, chunk);
        }
    }

    /** Sendet den Chunk samt Licht an alle Spieler, die ihn sehen, sobald das Licht fertig ist. */
    private void resend(MinecraftServer s, ServerLevel level, LevelChunk chunk) {
        ChunkPos pos = chunk.getPos();
        // The packet is built only after pending light tasks for the chunk finish, otherwise
        // clients would receive incomplete lighting.
        level.getChunkSource().getLightEngine().waitForPendingTasks(pos.x(), pos.z())
                .thenRunAsync(() -> {
                    var packet = new ClientboundLevelChunkWithLightPacket(
                            chunk, level.getLightEngine(), null, null);
                    for (ServerPlayer p : level.getChunkSource().chunkMap.getPlayers(pos, false)) {
                        p.connection.send(packet);
                    }
                }, s);
    }

    /** Übernimmt wartende Daten, sobald der Chunk geladen ist. */
    private void adoptLoaded(MinecraftServer s, long k) {
        // The key is split back into cx (upper 32 bits) and cz (lower 32 bits) to look up the
        // loaded chunk.
        if (closed || loadedChunk(s, (int) (k >> 32), (int) k) == null) {
            return;
        }

        final MapChunk c;
        synchronized (this) {
            c = pending.remove(k);
            if (c == null) {
                return; // schon woanders erledigt
            }

            generated.add(k);
            // Wie in chunkFor gilt ab jetzt die Version der übernommenen Daten.
            versions.put(k, c.version());
        }

        applySnapshot(s, c);
    }

    private void applyDelta(MinecraftServer s, int cx, int cz, List<Object[]> changes) {
        if (closed)
            return;

        long k = MapChunk.key(cx, cz);
        LevelChunk chunk = loadedChunk(s, cx, cz);
        if (chunk == null) {
            // deferredDeltas is a plain HashMap and is used only on the server thread.
            var list = deferredDeltas.computeIfAbsent(k, x -> new ArrayList<>());
            list.addAll(changes);

            // Zu viele aufgestaute Deltas: den Chunk neu anfragen.
            if (list.size() > MAX_DEFERRED) {
                deferredDeltas.remove(k);
                synchronized (this) {
                    // Without a version, onDelta treats any further delta as a mismatch and keeps
                    // triggering a re-request until a snapshot arrives.
                    versions.remove(k); // nächste Änderung führt zur Neuanfrage
                }
                requestChunk(cx, cz);
            }
            return;
        }

        ServerLevel level = (ServerLevel) chunk.getLevel();
        // hashes may be null if the chunk was never applied; the deltas are still written.
        Map<Integer, Integer> hashes = applied.get(k);

        var pos = new BlockPos.MutableBlockPos();

        for (Object[] d : changes) {
            int y = (int) d[1];
            pos.set(cx * 16 + (int) d[0], y, cz * 16 + (int) d[2]);
            setBlock(level, chunk, pos, MapChunk.state((String) d[3]), true);

            // Der Abschnitt weicht jetzt vom erfassten Stand ab.
            if (hashes != null) {
                // Math.floorDiv maps negative y to the correct section, for example y = -1 to
                // section -1 rather than 0. The missing hash makes the next snapshot rewrite this
                // section.
                hashes.remove(Math.floorDiv(y, 16));
            }
        }
    }

    /** Setzt den Block direkt im Chunk; mit notify geht die Änderung an die Clients. */
    private static void setBlock(ServerLevel level, LevelChunk chunk, BlockPos pos, BlockState state, boolean notify) {
        // Flag 560 is passed to LevelChunk.setBlockState as is; client notification is handled
        // separately below, and only when notify is set.
        BlockState old = chunk.setBlockState(pos, state, 560);
        if (old != null && notify) {
            level.sendBlockUpdated(pos, old, state, 2);
        }
    }

    /**
     * Ein Chunk der aktiven Welt wurde geladen: wartende und aufgeschobene
     * Daten werden jetzt eingespielt.
     */
    void onChunkLoaded(ServerLevel level, LevelChunk loaded) {
        int cx = loaded.getPos().x(), cz = loaded.getPos().z();
        WorldInfo w = world;
        MinecraftServer s = server;
        if (w == null || s == null || !level.dimension().equals(w.levelKey())) {
            return;
        }

        long k = MapChunk.key(cx, cz);
        boolean adopt;
        synchronized (this) {
            // adopt is read under the lock; adoptLoaded checks pending again, so a double call is
            // harmless.
            adopt = pending.containsKey(k);
            generated.add(k);
        }

        // Ohne Sperrblock in der obersten Ecke gilt der Chunk nicht mehr als fehlend.
        if (!loaded.getSection(loaded.getSectionsCount() - 1).getBlockState(0, 15, 0).is(Blocks.BARRIER)) {
            missing.remove(k);
        }

        if (adopt) {
            s.execute(() -> adoptLoaded(s, k));
        }

        // Veränderungen, die zuerst ankamen, übernimmt jetzt der Chunk.
        MapChunk d = deferredSnapshots.remove(k);
        var deltas = deferredDeltas.remove(k);
        if (d != null || deltas != null) {
            s.execute(() -> {
                if (d != null)
                    applySnapshot(s, d);
                if (deltas != null)
                    applyDelta(s, cx, cz, deltas);
            });
        }
    }

    /* === Spieler. === */

    /** Vollständige Spielerliste: nicht mehr Genannte entfernen. */
    private void onPlayerSnapshot(JSONObject o) throws Exception {
        if (!currentWorld(o))
            return;

        var list = o.getJSONArray("players");
        Set<String> seen = new HashSet<>();
        for (int i = 0; i < list.length(); i++) {
            var p = list.getJSONObject(i);
            seen.add(p.getString("uuid"));
            updatePlayer(p, true);
        }
        // Players missing from a full snapshot are removed.
        players.keySet().retainAll(seen);
    }

    private void updatePlayer(JSONObject p, boolean full) throws Exception {
        WorldInfo w = world;
        // A player reported in another world is removed locally.
        if (w == null || !w.name().equals(p.optString("world"))) {
            players.remove(p.optString("uuid"));
            return;
        }

        String uuid = p.getString("uuid");
        RemotePlayer r = players.get(uuid);
        if (r == null) {
            // Partial updates for unknown players are ignored, since no name is available.
            if (!full)
                return; // Positionen Unbekannter ignorieren, bis sie vollständig gemeldet werden
            r = new RemotePlayer(uuid, p.getString("name"));
            players.put(uuid, r);
        }

        if (p.has("name"))
            r.name = p.getString("name");
        r.x = p.getDouble("x");
        r.y = p.getDouble("y");
        r.z = p.getDouble("z");
        r.yaw = (float) p.optDouble("yaw", 0);
        r.pitch = (float) p.optDouble("pitch", 0);
        if (p.has("sneaking"))
            r.sneaking = p.optBoolean("sneaking");
    }

    void attach(MinecraftServer s) {
        server = s;
    }

    void detach() {
        // Saved before the server is cleared and the session closed.
        saveState(); // solange die Welt noch steht, nicht erst beim Aufräumen
        server = null;
        close();
    }

    MinecraftServer server() {
        return server;
    }
}
