/*
 * Keeps local copies of map worlds under the game directory's galmevik/worlds folder and runs the
 * integrated server in them. enter either opens an existing level, recognised by its level.dat, or
 * creates a fresh one; for a fresh level, dimensions and stem build every dimension around a
 * MapGenerator with a single fixed biome. Once the server runs, started writes galmevik.json and
 * enforces the map borders, and savedWorlds later reads that file back. tick runs every server
 * tick to follow dimension changes, keep players inside the map area, resubscribe chunks and
 * mirror the map's time and weather. stopped clears the per-server state that tick and syncTime
 * share: lastInside and the last weather flags.
 */
package de.galmevik.fabric;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.levelgen.WorldDimensions;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.LevelStorageSource;

import org.json.JSONObject;

/** Lokale Kopien der Karten-Welten auf der Platte: Anlegen, Leeren und das Starten eines Servers in ihnen. */
public final class MapWorld {
    /**
     * Weather last sent by syncTime; a weather command is issued only when the map's storm or
     * thunder flag differs from these, and stopped resets both to false.
     */
    private static boolean lastStorm;
    private static boolean lastThunder;
    /**
     * Counts calls to tick that have an active world and drives its 10-, 30- and 6000-tick
     * intervals; stopped does not reset it.
     */
    private static int tick;

    static Path worldsDir() {
        return Minecraft.getInstance().gameDirectory.toPath().resolve("galmevik").resolve("worlds");
    }

    /**
     * Lowercases with Locale.ROOT and turns every character outside a-z, 0-9, '_', '.' and '-'
     * into '_', e.g. "My Map!" becomes "my_map_".
     */
    private static String slug(String s) {
        return s.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_.-]", "_");
    }

    /**
     * Folder name of a map's level inside worldsDir, and also the level id handed to
     * WorldOpenFlows.
     */
    static String levelId(String mapId) {
        return slug(mapId);
    }

    static Path levelDir(String mapId) {
        return worldsDir().resolve(levelId(mapId));
    }

    /**
     * One chunk-state file per world copy inside the map's level folder, e.g. world "Nether" gives
     * galmevik-chunks-nether.bin.
     */
    static Path stateFile(String mapId, String worldName) {
        return levelDir(mapId).resolve("galmevik-chunks-" + slug(worldName) + ".bin");
    }

    /**
     * Sums the byte sizes of all regular files below worldsDir; an IOException, for example when
     * the folder does not exist yet, yields 0.
     */
    static long localSize() {
        try (Stream<Path> s = Files.walk(worldsDir())) {
            return s.filter(Files::isRegularFile).mapToLong(p -> p.toFile().length()).sum();
        } catch (IOException e) {
            return 0;
        }
    }

    static boolean isMapServer(MinecraftServer server) {
        return isMapWorld(server.getWorldPath(LevelResource.ROOT));
    }

    /** Liegt levelRoot in einer Karten-Welt? */
    public static boolean isMapWorld(Path levelRoot) {
        // Both paths are made absolute and normalized so that relative forms and ".." segments
        // compare correctly; Path.startsWith matches whole name elements, so a sibling folder such
        // as "worlds2" does not count.
        return levelRoot.toAbsolutePath().normalize()
                .startsWith(worldsDir().toAbsolutePath().normalize());
    }

    /** Startet im integrierten Server die lokale Kopie der Karten-Welt, legt sie bei Bedarf neu an. */
    static void enter(MapSession session, Screen parent) {
        Minecraft mc = Minecraft.getInstance();
        String id = levelId(session.map.id());
        // The storage source is rooted at worldsDir, so the level id below is resolved inside the
        // galmevik worlds folder rather than the normal saves folder.
        WorldOpenFlows flows = new WorldOpenFlows(mc, LevelStorageSource.createDefault(worldsDir()));
        // An existing level.dat means the copy was created before and is only reopened; the
        // Runnable brings back the parent screen.
        if (Files.exists(worldsDir().resolve(id).resolve("level.dat"))) {
            flows.openWorld(id, () -> mc.gui.setScreen(parent));
            return;
        }
        // When the session lists no worlds, the fresh level is built for the session's current
        // world alone.
        List<MapSession.WorldInfo> worlds =
                session.worlds() == null || session.worlds().isEmpty() ? List.of(session.world()) : session.worlds();
        LevelSettings settings = new LevelSettings(session.map.name(), GameType.ADVENTURE,
                new LevelSettings.DifficultySettings(Difficulty.EASY, false, true), false, WorldDataConfiguration.DEFAULT);
        // Seed 0, no generated structures and no bonus chest; the dimensions come from the map
        // worlds instead of a world preset.
        flows.createFreshLevel(id, settings, new WorldOptions(0L, false, false),
                registries -> dimensions(registries, worlds), parent);
    }

    /** Baut die Dimensionen: die vanilla-Dimensionen und eine LevelStem pro weiterer Karten-Welt. */
    private static WorldDimensions dimensions(HolderLookup.Provider registries, List<MapSession.WorldInfo> worlds) {
        // Every vanilla dimension is rebuilt with the map generator while keeping its dimension
        // type; after that, each map world whose key is not yet present gets its own stem. The
        // LinkedHashMap keeps the vanilla dimensions first.
        HolderLookup<Biome> biomes = registries.lookupOrThrow(Registries.BIOME);
        Map<ResourceKey<LevelStem>, LevelStem> vanilla =
                WorldPresets.createNormalWorldDimensions(registries).dimensions();
        Map<ResourceKey<LevelStem>, LevelStem> out = new LinkedHashMap<>();
        vanilla.forEach((dimKey, stem) ->
                out.put(dimKey, stem(biomes, stem.type(), dimKey.identifier().toString())));
        for (MapSession.WorldInfo w : worlds) {
            ResourceKey<LevelStem> key =
                    ResourceKey.create(Registries.LEVEL_STEM, Identifier.parse(w.dimension()));
            // A map world whose dimension is already in the map, such as minecraft:overworld,
            // reuses that entry instead of adding a second stem.
            if (out.containsKey(key)) continue;
            // The environment only chooses which vanilla dimension type to copy; any value other
            // than NETHER or THE_END gets the overworld type.
            ResourceKey<LevelStem> like = switch (w.environment()) {
                case "NETHER" -> LevelStem.NETHER;
                case "THE_END" -> LevelStem.END;
                default -> LevelStem.OVERWORLD;
            };
            out.put(key, stem(biomes, vanilla.get(like).type(), w.dimension()));
        }
        return new WorldDimensions(out);
    }

    private static LevelStem stem(HolderLookup<Biome> biomes, Holder<DimensionType> type, String dimension) {
        // Only the exact vanilla nether and end ids get their own biomes; every other dimension
        // id, including custom ones of nether type, gets plains.
        ResourceKey<Biome> biome = dimension.equals("minecraft:the_nether")
                ? Biomes.NETHER_WASTES
                : dimension.equals("minecraft:the_end") ? Biomes.THE_END : Biomes.PLAINS;
        return new LevelStem(type, new MapGenerator(new FixedBiomeSource(biomes.getOrThrow(biome)), dimension));
    }

    static final String META_FILE = "galmevik.json";

    /** Gespeicherte Weltkopien (Namen, Bereiche, Dimensionen) + Spawn, aus der meta-Datei der Karte. */
    static List<MapSession.WorldInfo> savedWorlds(String mapId) {
        // Yields an empty list when readMeta finds no usable file or there is no "worlds" array.
        // The optional border array holds center X, center Z and size, in the order applyBorders
        // reads it.
        List<MapSession.WorldInfo> out = new ArrayList<>();
        JsonObject o = readMeta(mapId);
        if (o == null || !o.has("worlds")) return out;
        for (JsonElement e : o.getAsJsonArray("worlds")) {
            JsonObject w = e.getAsJsonObject();
            JsonArray b = w.has("border") ? w.getAsJsonArray("border") : null;
            double[] border = b == null ? null
                    : new double[] {b.get(0).getAsDouble(), b.get(1).getAsDouble(), b.get(2).getAsDouble()};
            out.add(new MapSession.WorldInfo(w.get("name").getAsString(), w.get("environment").getAsString(),
                    w.get("minY").getAsInt(), w.get("maxY").getAsInt(),
                    w.get("spawnX").getAsInt(), w.get("spawnY").getAsInt(), w.get("spawnZ").getAsInt(),
                    w.get("dimension").getAsString(), border));
        }
        return out;
    }

    /**
     * Maps each saved world name to its dimension id; if a name repeats, the later entry wins.
     */
    static Map<String, String> savedDimensions(String mapId) {
        Map<String, String> out = new HashMap<>();
        for (MapSession.WorldInfo w : savedWorlds(mapId)) out.put(w.name(), w.dimension());
        return out;
    }

    /** Der Server der Karten-Welt läuft: meta-Datei schreiben und die Ränder der Karte setzen. */
    static void started(MinecraftServer server) {
        // The session comes from MapSession.current(), so this must run while the map session is
        // active.
        MapSession session = MapSession.current();
        writeMeta(server, session);
        applyBorders(server, session);
    }

    /** Hält den Stand aller geladenen Weltkopien in der meta-Datei der Welt fest. */
    static void writeMeta(MinecraftServer server, MapSession session) {
        // Saved entries go in first, keyed by name. Session worlds that are loaded on this server
        // then replace them or are appended, and unloaded worlds keep their saved entry. The file
        // therefore keeps every world copy ever written, and a replaced entry keeps its original
        // position.
        Map<String, MapSession.WorldInfo> all = new LinkedHashMap<>();
        for (MapSession.WorldInfo w : savedWorlds(session.map.id())) all.put(w.name(), w);
        if (session.worlds() != null) {
            for (MapSession.WorldInfo w : session.worlds()) {
                if (server.getLevel(w.levelKey()) != null) all.put(w.name(), w);
            }
        }
        JsonArray arr = new JsonArray();
        for (MapSession.WorldInfo w : all.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("name", w.name());
            o.addProperty("environment", w.environment());
            o.addProperty("dimension", w.dimension());
            o.addProperty("minY", w.minY());
            o.addProperty("maxY", w.maxY());
            o.addProperty("spawnX", w.spawnX());
            o.addProperty("spawnY", w.spawnY());
            o.addProperty("spawnZ", w.spawnZ());
            if (w.border() != null) {
                JsonArray b = new JsonArray();
                for (double v : w.border()) b.add(v);
                o.add("border", b);
            }
            arr.add(o);
        }
        JsonObject root = new JsonObject();
        root.addProperty("mapId", session.map.id());
        root.addProperty("mapName", session.map.name());
        root.add("worlds", arr);
        try {
            // Goes into the running server's world root; a write failure is only logged, and the
            // server keeps running.
            Files.writeString(server.getWorldPath(LevelResource.ROOT).resolve(META_FILE), root.toString());
        } catch (IOException e) {
            GalmeVikMod.LOG.warn("{} nicht gespeichert: {}", META_FILE, e.getMessage());
        }
    }

    /** Erzwingt die kartengetreuen Ränder auf den echten Weltkopien (Zentrum und Größe). */
    static void applyBorders(MinecraftServer server, MapSession session) {
        // Uses the session's worlds when present, otherwise those from the meta file; worlds that
        // are not loaded or have no border are skipped.
        List<MapSession.WorldInfo> list = session.worlds() != null
                ? session.worlds()
                : MapWorld.savedWorlds(session.map.id());
        for (MapSession.WorldInfo w : list) {
            ServerLevel level = server.getLevel(w.levelKey());
            if (level == null || w.border() == null) continue;
            WorldBorder border = level.getWorldBorder();
            // Center and size are set only when they differ from the stored values, so repeated
            // calls leave an already correct border untouched.
            if (border.getCenterX() != w.border()[0] || border.getCenterZ() != w.border()[1]) {
                border.setCenter(w.border()[0], w.border()[1]);
            }
            if (border.getSize() != w.border()[2]) border.setSize(w.border()[2]);
        }
    }

    private static JsonObject readMeta(String mapId) {
        Path meta = levelDir(mapId).resolve(META_FILE);
        // The meta file counts only together with level.dat. Any read or parse error is logged and
        // treated like a missing file.
        if (!Files.exists(meta) || !Files.exists(levelDir(mapId).resolve("level.dat"))) return null;
        try {
            return JsonParser.parseString(Files.readString(meta)).getAsJsonObject();
        } catch (Exception e) {
            GalmeVikMod.LOG.warn("{} nicht lesbar: {}", meta, e.toString());
            return null;
        }
    }

    /** Löscht den Ordner 'map' und alle Welt-Ordner mit '--' im Namen. */
    static void cleanup() {
        // Errors while listing, for example when worldsDir does not exist, are ignored and nothing
        // is deleted.
        try (Stream<Path> s = Files.list(worldsDir())) {
            for (Path d : (Iterable<Path>) s::iterator) {
                String n = d.getFileName().toString();
                if (n.equals("map") || n.contains("--")) deleteDir(d);
            }
        } catch (IOException ignored) {
        }
    }

    static void deleteDir(Path dir) {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse path order visits children before their parent, so each directory is already
            // empty when its turn comes; failed single deletions are silently ignored.
            s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException e) {
            GalmeVikMod.LOG.warn("Ordner {} nicht gelöscht: {}", dir, e.getMessage());
        }
    }

    /** Letzte Position jedes Spielers innerhalb des Kartenbereichs; wird beim Stoppen des Servers geleert. */
    private static final Map<UUID, double[]> lastInside = new HashMap<>();

    /**
     * Clears the per-server state so a later map server starts with no remembered safe positions
     * and sends weather again.
     */
    static void stopped() {
        lastInside.clear();
        lastStorm = lastThunder = false;
        MapEntities.reset();
        MapTravel.reset();
    }

    /** Beim Beitritt in der Startwelt: Inventar leeren, an den Start setzen, Abenteuer-Modus. */
    static void joined(MapSession session, ServerPlayer player) {
        // Uses the session's current world; if that level is not loaded on this server, the player
        // only gets a notice, and the inventory and position stay as they are.
        MapSession.WorldInfo w = session.world();
        ServerLevel level = player.level().getServer().getLevel(w.levelKey());
        if (level == null) {
            player.sendSystemMessage(Component.translatable("galmevik.world.notlocal", w.name()));
            return;
        }
        player.getInventory().clearContent();
        player.seenCredits = true; // Credits-Screen nicht zeigen
        toStart(player, level, session, w);
        setMode(player, GameType.ADVENTURE);
        player.sendSystemMessage(
                Component.translatable("galmevik.world.welcome", session.map.name(), w.name()));
    }

    /** Startpunkt des Spielers innerhalb einer Weltkopie: der gespeicherte Aufenthaltsort oder der Spawn. */
    private static void toStart(ServerPlayer player, ServerLevel level, MapSession session, MapSession.WorldInfo w) {
        // MapHome.get supplies x, y, z, yaw and pitch. Without a stored home the player lands in
        // the middle of the spawn block, one block above spawnY, keeping the current view angles.
        double[] h = MapHome.get(session, w);
        if (h != null) {
            player.teleportTo(level, h[0], h[1], h[2], Set.of(), (float) h[3], (float) h[4], true);
        } else {
            player.teleportTo(level, w.spawnX() + 0.5, w.spawnY() + 1, w.spawnZ() + 0.5, Set.of(),
                    player.getYRot(), player.getXRot(), true);
        }
    }

    /**
     * The game mode is only switched when it differs. Invulnerability is set in every mode, and
     * onUpdateAbilities sends the changed abilities to the client.
     */
    static void setMode(ServerPlayer player, GameType mode) {
        if (player.gameMode() != mode) player.setGameMode(mode);
        var abilities = player.getAbilities();
        abilities.invulnerable = true;
        if (mode == GameType.ADVENTURE) {
            // Im Abenteuer-Modus darf der Spieler fliegen und fliegt sofort.
            abilities.mayfly = true;
            abilities.flying = true;
        }
        player.onUpdateAbilities();
    }

    /** Schaltet zwischen Zuschauer- und Abenteuer-Modus um. */
    static void toggleMode(ServerPlayer player) {
        // When leaving spectator, any following that MapTravel set up is stopped first.
        boolean spectator = player.gameMode() == GameType.SPECTATOR;
        if (spectator) MapTravel.stopFollowing(player);
        setMode(player, spectator ? GameType.ADVENTURE : GameType.SPECTATOR);
        player.sendOverlayMessage(Component.translatable(spectator ? "galmevik.mode.walk" : "galmevik.mode.spectator"));
    }

    /** Begrenzt die Sichtweite auf dem Karten-Server. */
    public static int capViewDistance(MinecraftServer server, int viewDistance) {
        MapSession s = MapSession.current();
        // On the map server the distance is capped at cap minus the generation margin but never
        // below 2, e.g. cap 10 gives at most 7, cap 4 gives 2.
        return s != null && s.server() == server
                ? Math.min(viewDistance, Math.max(2, s.cap - MapSession.GENERATION_MARGIN)) : viewDistance;
    }

    /** Pro Server-Tick: Dimensions-Wechsel, Kartengrenze, Nachladen, Mobs und Zeit. */
    static void tick(MapSession session, MinecraftServer server) {
        // No active world means nothing to keep in sync, so the tick counter does not advance
        // either.
        if (session.world() == null) return;
        tick++;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            ServerLevel level = player.level();
            // A player standing in another map world's dimension moves the session to that world,
            // centered on the player's chunk.
            MapSession.WorldInfo here = session.worldIn(level.dimension());
            if (here != null && !here.name().equals(session.world().name())) {
                // Dimensions-Wechsel (Nether, Ende): die Sitzung wechselt mit.
                session.activate(here, player.chunkPosition().x(), player.chunkPosition().z());
            }
            // Weit unter die Welt gefallen: zurück an den Start.
            if (player.getY() < level.getMinY() - 32) toStart(player, level, session, session.world());

            // Raus aus dem Kartenbereich heißt zurück auf den letzten Punkt innerhalb.
            int pcx = SectionPos.blockToSectionCoord(player.getBlockX());
            int pcz = SectionPos.blockToSectionCoord(player.getBlockZ());
            // While the player's chunk is inside the map area, the position is stored every tick.
            // Once outside, the player is put back on the last stored point; if none was stored
            // yet, the player is not moved.
            double[] safe = lastInside.get(player.getUUID());
            if (session.outside(pcx, pcz)) {
                if (safe != null) player.teleportTo(level, safe[0], safe[1], safe[2], Set.of(),
                        player.getYRot(), player.getXRot(), true);
            } else {
                lastInside.put(player.getUUID(), new double[] {player.getX(), player.getY(), player.getZ()});
            }

            // Every 10 ticks, a player whose chunk differs from the session center resubscribes
            // around that chunk.
            if (tick % 10 == 0) {
                int cx = SectionPos.blockToSectionCoord(player.getBlockX());
                int cz = SectionPos.blockToSectionCoord(player.getBlockZ());
                if (cx != session.centerX() || cz != session.centerZ()) session.subscribe(cx, cz, false);
            }
            MapTravel.tick(session, player);
        }
        if (tick % 30 == 0) session.retryMissing(); // fehlende Felder nachladen
        // Every 6000 ticks, which is five minutes at 20 ticks per second, the session state is
        // saved.
        if (tick % 6000 == 0) session.saveState();
        // Mobs are only ticked in the level of the session's current world.
        ServerLevel level = server.getLevel(session.world().levelKey());
        if (level != null) MapEntities.tick(session, level);
        syncTime(session, server);
    }

    /** Zeit, Wetter und der Gang der Zeit folgen der Karte, sobald sie sich geändert haben. */
    private static void syncTime(MapSession session, MinecraftServer server) {
        // The flag is cleared before the null check, so a change with no time data is consumed
        // without any effect.
        if (!session.timeChanged) return;
        session.timeChanged = false;
        JSONObject t = session.time;
        if (t == null) return;
        CommandSourceStack source =
                server.createCommandSourceStack().withSuppressedOutput();
        // A frozen map clock turns ADVANCE_TIME off; the rule is written only when it differs.
        boolean advance = !t.optBoolean("frozen");
        if (server.getGameRules().get(GameRules.ADVANCE_TIME) != advance) {
            server.getGameRules().set(GameRules.ADVANCE_TIME, advance, server);
        }
        // Abweichungen bis zu 100 Takten werden geduldet.
        int remote = t.optInt("time");
        // Drift is measured around the 24000-tick day, e.g. local 23950 and remote 50 give a drift
        // of 23900 but a wrapped gap of 100, which is tolerated, so no time command is sent.
        long local = server.overworld().getOverworldClockTime() % 24000;
        long drift = Math.abs(local - remote);
        if (Math.min(drift, 24000 - drift) > 100) {
            server.getCommands().performPrefixedCommand(source, "time set " + remote);
        }
        // Thunder takes precedence over storm; the command's output is suppressed by the command
        // source above.
        boolean storm = t.optBoolean("storm");
        boolean thunder = t.optBoolean("thunder");
        if (storm != lastStorm || thunder != lastThunder) {
            lastStorm = storm;
            lastThunder = thunder;
            server.getCommands().performPrefixedCommand(source,
                    thunder ? "weather thunder" : storm ? "weather rain" : "weather clear");
        }
    }

    private MapWorld() {
    }
}
