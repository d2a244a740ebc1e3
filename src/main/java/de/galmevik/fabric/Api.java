/*
 * Keeps the mod's persistent settings in one JSON file and acts as the client for the map server's
 * HTTP JSON API. The file holds the session token, saved public maps, the proximity distance and
 * home positions. It is read once into the static config when the class loads, and each setter
 * changes that object and then rewrites the whole file through save. Requests are built by get or
 * post and run through send, which parses the body and turns error statuses into ApiException
 * inside the returned future. The public calls then map the JSON onto Device, MapInfo or token
 * strings.
 */
package de.galmevik.fabric;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Pattern;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.SharedConstants;
import net.minecraft.client.Minecraft;

/**
 * Persistenz und API-Client: Session-Token aus dem Geräteflow,
 * gemerkte öffentliche Maps und Home-Positionen in config/galmevik.json.
 */
final class Api {
    static final String DEFAULT_BASE = "https://mapserver.example";
    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("galmevik.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10)).build();
    /**
     * One lowercase letter or digit, then up to 63 letters, digits, underscores or hyphens, so IDs
     * are 1 to 64 characters long.
     */
    private static final Pattern SERVER_ID = Pattern.compile("^[a-z0-9][a-z0-9_-]{0,63}$");

    static final class SavedMap {
        String id;
        String name;

        SavedMap(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private static final class Config {
        String baseUrl;
        String token;
        List<SavedMap> publicMaps = new ArrayList<>();
        /** Distanz in Blöcken. */
        int proximity = 64;
        /** Gespeicherte Home-Positionen je Schlüssel. */
        Map<String, double[]> homes = new HashMap<>();
    }

    /**
     * Loaded eagerly at class initialisation; every getter and setter below works on this single
     * instance.
     */
    private static final Config config = load();

    private static Config load() {
        try {
            // A missing or unreadable file throws and falls through to defaults; an empty file
            // makes Gson return null, which also leads to defaults.
            Config c = GSON.fromJson(Files.readString(FILE), Config.class);
            if (c != null) {
                // An explicit null for publicMaps in the file would replace the field's initial
                // list, so an empty one is put back.
                if (c.publicMaps == null) c.publicMaps = new ArrayList<>();
                // Migration: Token + Public-Liste des alten Selbst-Hosts (baseUrl) verwerfen.
                if (c.baseUrl != null
                        && !c.baseUrl.trim().replaceAll("/+$", "").equals(DEFAULT_BASE)) {
                    c.token = null;
                    c.publicMaps.clear();
                }
                // Cleared every time, so the next save drops baseUrl from the file and this
                // migration runs at most once.
                c.baseUrl = null;
                return c;
            }
        } catch (Exception ignored) {
        }
        // Defaults: no token, no saved maps, proximity 64 and no homes.
        return new Config();
    }

    /**
     * Rewrites the whole file each time; an I/O failure is only logged, and the in-memory change
     * stays in effect.
     */
    private static void save() {
        try {
            Files.createDirectories(FILE.getParent());
            Files.writeString(FILE, GSON.toJson(config));
        } catch (IOException e) {
            GalmeVikMod.LOG.warn("config/galmevik.json nicht gespeichert: {}", e.getMessage());
        }
    }

    static String base() {
        // Can be overridden with the system property galmevik.base; this value is never written to
        // the config file.
        return System.getProperty("galmevik.base", DEFAULT_BASE);
    }

    static final int[] PROXIMITIES = {32, 64, 96, 128};

    static int proximity() {
        // Zero or negative values, for example from a hand-edited file, fall back to 64.
        return config.proximity > 0 ? config.proximity : 64;
    }

    static void setProximity(int blocks) {
        config.proximity = blocks;
        save();
    }

    static boolean loggedIn() {
        // A blank token counts as logged out.
        return config.token != null && !config.token.isBlank();
    }

    /** Vom Server gemeldete Admin-Rechte (aus der Map-Liste). */
    private static volatile boolean admin;

    static boolean admin() {
        // The flag only counts together with a token, so a logout hides admin rights at once.
        return admin && loggedIn();
    }

    static void setToken(String token) {
        config.token = token;
        // Admin rights belonged to the previous token; they are set again by the next maps() call.
        admin = false;
        save();
    }

    /** Session auf dem Server widerrufen und Gerät abmelden. */
    static void logout() {
        if (loggedIn()) {
            // The request reads the token before setToken(null) clears it below, so this order has
            // to stay.
            var req = HttpRequest.newBuilder(URI.create(base() + "/api/launcher/session"))
                    .header("Authorization", "Bearer " + config.token)
                    .DELETE()
                    .timeout(Duration.ofSeconds(10))
                    .build();
            // Fire and forget: any failure is swallowed, and the local token is cleared whatever
            // the server answers.
            HTTP.sendAsync(req, HttpResponse.BodyHandlers.discarding()).exceptionally(e -> null);
        }
        setToken(null);
    }

    static synchronized double[] home(String key) {
        // The file can hold homes as null, so null is treated as "no homes" rather than failing.
        return config.homes == null ? null : config.homes.get(key);
    }

    static synchronized void setHome(String key, double[] pos) {
        if (config.homes == null) config.homes = new HashMap<>();
        config.homes.put(key, pos);
        save();
    }

    static List<SavedMap> publicMaps() {
        return List.copyOf(config.publicMaps);
    }

    static void addPublicMap(String id, String name) {
        // Removing first keeps at most one entry per ID; re-adding a map moves it to the end and
        // updates its name.
        config.publicMaps.removeIf(m -> m.id.equals(id));
        config.publicMaps.add(new SavedMap(id, name));
        save();
    }

    static void removePublicMap(String id) {
        config.publicMaps.removeIf(m -> m.id.equals(id));
        save();
    }

    /** Akzeptiert eine Server-ID oder einen Sublink unter dem Basis-Host; sonst {@code null}. */
    static String mapIdFromLink(String text) {
        // Input is trimmed and lowercased, so " Foo " is accepted directly as the ID "foo".
        String t = text.trim().toLowerCase(Locale.ROOT);
        if (SERVER_ID.matcher(t).matches()) return t;
        try {
            String host = URI.create(t.contains("://") ? t : "https://" + t).getHost();
            String root = URI.create(base()).getHost();
            if (host == null || root == null || !host.endsWith("." + root)) return null;
            String id = host.substring(0, host.length() - root.length() - 1);
            return SERVER_ID.matcher(id).matches() ? id : null;
        } catch (Exception e) {
            return null;
        }
    }

    record Device(String deviceCode, String userCode, String verificationUri,
                  String verificationUriComplete, int interval, int expiresIn) {
    }

    record MapInfo(String id, String name, String access, String url, boolean isPublic,
                   boolean online, int players, String minecraftVersion,
                   String gateway) {
    }

    static final class ApiException extends RuntimeException {
        /**
         * HTTP status of the failed response; error holds the body's "error" string, or "" if
         * there was none.
         */
        final int status;
        final String error;

        ApiException(int status, String error) {
            super(status + " " + error);
            this.status = status;
            this.error = error;
        }
    }

    /** JSON-Calls; Fehler-Bodys ({@code {error}}) werden zur {@link ApiException}. */
    private static CompletableFuture<JsonObject> send(HttpRequest.Builder req) {
        return HTTP.sendAsync(
                req.timeout(Duration.ofSeconds(15)).header("Accept", "application/json").build(),
                HttpResponse.BodyHandlers.ofString()
        ).thenApply(res -> {
            JsonObject body;
            try {
                JsonElement e = JsonParser.parseString(res.body());
                // An unparsable or non-object body becomes an empty object, so the status check
                // below still runs and error responses without JSON still produce an ApiException.
                body = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            } catch (Exception e) {
                body = new JsonObject();
            }
            // Any status of 300 or above, redirects included, fails the future.
            if (res.statusCode() >= 300) {
                throw new ApiException(res.statusCode(),
                        body.has("error") ? body.get("error").getAsString() : "");
            }
            return body;
        });
    }

    /** Authentifizierter Client-Request (ohne Token anonym). */
    private static HttpRequest.Builder get(String path) {
        var b = HttpRequest.newBuilder(URI.create(base() + path)).GET();
        // Without a token the request goes out anonymously, which the card lookup relies on.
        return loggedIn() ? b.header("Authorization", "Bearer " + config.token) : b;
    }

    /**
     * Sends no Authorization header; the device flow endpoints are called before a token exists.
     */
    private static HttpRequest.Builder post(String path, JsonObject body) {
        return HttpRequest.newBuilder(URI.create(base() + path))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body.toString()));
    }

    private static String clientName() {
        String player = Minecraft.getInstance().getUser().getName();
        // Player name, game version and OS name joined with " · ", with "?" if the OS is unknown.
        return player + " · Minecraft " + SharedConstants.getCurrentVersion().name()
                + " · " + System.getProperty("os.name", "?");
    }

    /** Geräteflow starten: liefert Code und Verifizierungs-URL. */
    static CompletableFuture<Device> startDevice() {
        var b = new JsonObject();
        b.addProperty("client", clientName());
        // All six fields are read as required, so a reply missing any of them completes the future
        // exceptionally.
        return send(post("/api/launcher/device", b)).thenApply(o -> new Device(
                o.get("deviceCode").getAsString(), o.get("userCode").getAsString(),
                o.get("verificationUri").getAsString(), o.get("verificationUriComplete").getAsString(),
                o.get("interval").getAsInt(), o.get("expiresIn").getAsInt()));
    }

    /** Fragt den Token zum Geräte-Code ab. */
    static CompletableFuture<String> pollToken(String deviceCode) {
        var b = new JsonObject();
        b.addProperty("deviceCode", deviceCode);
        // Until the server issues a token, an error status completes this future exceptionally
        // with an ApiException that carries the server's error string.
        return send(post("/api/launcher/token", b)).thenApply(o -> o.get("token").getAsString());
    }

    /**
     * minecraftVersion may be JSON null and then becomes null; access and gateway come from the
     * caller because card and maps take them from different places.
     */
    private static MapInfo mapInfo(JsonObject m, String access, String gateway) {
        return new MapInfo(m.get("id").getAsString(), m.get("name").getAsString(), access,
                m.get("url").getAsString(), m.get("public").getAsBoolean(),
                m.get("online").getAsBoolean(), m.get("players").getAsInt(),
                m.get("minecraftVersion").isJsonNull() ? null : m.get("minecraftVersion").getAsString(),
                gateway);
    }

    /** Maps des angemeldeten Nutzers; setzt nebenbei das Admin-Flag. */
    static CompletableFuture<List<MapInfo>> maps() {
        return send(get("/api/me/maps")).thenApply(o -> {
            // Refreshed on every successful list; a missing "admin" field means false. The field
            // is volatile because it is written on the HTTP completion thread.
            admin = o.has("admin") && o.get("admin").getAsBoolean();
            String gateway = o.get("gateway").getAsString();
            List<MapInfo> list = new ArrayList<>();
            for (JsonElement e : o.getAsJsonArray("maps")) {
                var m = e.getAsJsonObject();
                list.add(mapInfo(m, m.get("access").getAsString(), gateway));
            }
            return list;
        });
    }

    /** Öffentliche Map per ID. */
    static CompletableFuture<MapInfo> card(String id) {
        // The ID goes into the path unescaped; AddMapScreen only passes values that matched
        // SERVER_ID.
        return send(get("/api/servers/" + id + "/card"))
                .thenApply(o -> mapInfo(o.getAsJsonObject("map"), "public",
                        o.get("gateway").getAsString()));
    }

    /** Gateway-Token; {@code null} ohne Anmeldung. */
    static CompletableFuture<String> gatewayToken() {
        // Without a login no request is made and the future is already complete with null.
        if (!loggedIn()) return CompletableFuture.completedFuture(null);
        return send(get("/api/auth/ws-token"))
                .thenApply(o -> o.has("token") ? o.get("token").getAsString() : null);
    }

    private Api() {}
}
