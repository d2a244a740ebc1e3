package de.galmevik.fabric;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.main.TextWindow;

/**
 * The game started the README's way, against the stand-in server on a free port, shared by all tests.
 */
final class Game {
    /**
     * Absolute, so the folder passed as --gameDir and the paths the tests read are the same.
     */
    static final Path DIR = Path.of("target", "test-game").toAbsolutePath();
    private static Game instance;
    final String base;
    /** What the stand-in server printed. */
    final List<String> serverLog = new CopyOnWriteArrayList<>();
    private final TextWindow window;
    /** The world copies left after the start's cleanup. */
    final List<String> worldsAfterStart;

    /**
     * One game and one server per test JVM, started by whichever test comes first. If the start
     * throws, instance stays null and the next call tries again.
     */
    static synchronized Game get() {
        if (instance == null) {
            try {
                instance = new Game();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    private Game() throws Exception {
        // The address is set before Main.start, so it is already in place when the game starts.
        base = "http://localhost:" + server(Path.of("stubs/server/data.json"), serverLog);
        System.setProperty("galmevik.base", base);
        // Clears the previous run's config and world copies before seeding the folders the start
        // is expected to clean up.
        MapWorld.deleteDir(DIR);
        // Leftovers of an earlier run that the start removes, and a copy it keeps.
        for (String d : new String[] {"map", "old--copy", "keep"}) {
            Files.createDirectories(DIR.resolve("galmevik/worlds").resolve(d));
        }
        window = Main.start(new String[] {"--gameDir", DIR.toString()});
        // Listed right after the start and before any test joins a map, so only what the cleanup
        // left is recorded.
        try (var s = Files.list(DIR.resolve("galmevik/worlds"))) {
            worldsAfterStart = s.map(p -> p.getFileName().toString()).sorted().toList();
        }
    }

    /** Logs in through the device flow, approving the code as the user would; the token. */
    String login() throws Exception {
        Api.Device d = Api.startDevice().join();
        // Opening the complete verification URI approves the code, as the user would in a browser.
        http("GET", d.verificationUriComplete(), null);
        // Polling sooner than the given interval is not allowed in the device flow. An interval of
        // 5 waits 5100 ms.
        Thread.sleep(d.interval() * 1000L + 100);
        String token = Api.pollToken(d.deviceCode()).join();
        Api.setToken(token);
        return token;
    }

    /** Starts a stand-in server on the data file; its port. It stops with the tests. */
    static int server(Path data, List<String> log) throws Exception {
        int port;
        // Port 0 lets the system pick a free port. The socket is closed at once so node can bind
        // it.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Process p = new ProcessBuilder("node", "stubs/server/server.js", data.toString(), String.valueOf(port))
                .redirectErrorStream(true).start();
        // No test stops the server, so this hook ends it when the JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
        BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8));
        // The first line must announce "listening". String.valueOf turns a null (output closed at
        // once) into "null", so this fails instead of throwing.
        if (!String.valueOf(out.readLine()).startsWith("listening")) {
            fail("stand-in server did not start");
        }
        // Keeps draining the output so the server's pipe never fills. As a daemon thread it does
        // not keep the JVM alive.
        Thread t = new Thread(() -> out.lines().forEach(log::add));
        t.setDaemon(true);
        t.start();
        return port;
    }

    /** Runs the lines in the text window; what it printed. */
    synchronized String run(String... lines) {
        // The text window prints to System.out, which is global, so run is synchronized. The old
        // stream is restored even if a line throws, and then gets a copy of the output.
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
        try {
            for (String line : lines) {
                window.run(line);
            }
        } finally {
            System.setOut(old);
        }
        String out = buf.toString(StandardCharsets.UTF_8);
        old.print(out);
        return out;
    }

    /** Runs the command and a few ticks until the text is printed; everything printed meanwhile. */
    String until(String command, String text) {
        StringBuilder all = new StringBuilder();
        // Up to 60 rounds, each with a 250 ms wait, so about 15 s or more before failing.
        for (int i = 0; i < 60; i++) {
            String out = run(command) + run("wait 250");
            all.append(out);
            if (out.contains(text)) {
                return all.toString();
            }
        }
        return fail("\"" + command + "\" never printed \"" + text + "\":\n" + all);
    }

    /** The title screen, outside any world. */
    void home() {
        run("leave", "open title");
    }

    /** The map overview, reached from the multiplayer screen, once no card or list is still loading. */
    String overview() {
        home();
        run("click Multiplayer", "click GalmeVik");
        for (int i = 0; i < 60; i++) {
            String screen = run("wait 250", "screen");
            // A text line reading "..." or "Loading..." means a card or list is still loading.
            // (?s) lets .* span lines.
            if (!screen.matches("(?s).*\n  text \\d+ \\d+ (\\.\\.\\.|Loading\\.\\.\\.)\n.*")) {
                return screen;
            }
        }
        return fail("the overview never finished loading");
    }

    /** Joins the demo map's overworld from the public tab, anonymously unless logged in; the terrain is in. */
    String joinDemo() {
        Api.addPublicMap("demo", "Demo Map");
        overview();
        run("click Public (" + Api.publicMaps().size() + ")");
        // Rows start at y 66 and are 36 apart, so the map at index 2 is clicked at 100 138.
        run("click 100 " + (66 + 36 * Api.publicMaps().stream().map(m -> m.id).toList().indexOf("demo")));
        String out = run("click Enter") + until("screen", "world  Overworld") + run("click world  Overworld");
        // Terrain counts as loaded once the block at 8 5 8 reads grass_block.
        return out + until("block 8 5 8", "grass_block");
    }

    static Minecraft mc() {
        return Minecraft.getInstance();
    }

    String http(String method, String path, String json) throws Exception {
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(path.startsWith("http") ? path : base + path))
                .version(HttpClient.Version.HTTP_1_1).header("Content-Type", "application/json");
        b.method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json));
        return HttpClient.newHttpClient().send(b.build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    /** Sends a gateway event to every connection of the map, as the remote server would. */
    void emit(String map, String event, String body) throws Exception {
        // The body goes in unescaped, so it must already be valid JSON.
        http("POST", "/control/" + map + "/emit", "{\"event\":\"" + event + "\",\"body\":" + body + "}");
    }
}
