/*
 * Calls Api and MapSession directly, without screens, against the server that Game starts. One
 * test walks device login from pending to approved, reads the account's maps, a gateway token and
 * cards, and checks that logout invalidates the token. The other starts a session on the demo card
 * and reads its worlds, a decoded chunk and the player list.
 */
package de.galmevik.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletionException;
import java.util.concurrent.TimeUnit;

import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** The mod's own clients of the web service and the gateway, against the stand-in server. */
class ServiceTest {
    /**
     * Runs a call expected to fail inside join() and returns the ApiException's status and error
     * code as one string, or no error if nothing is thrown.
     */
    private static String error(Runnable call) {
        try {
            call.run();
        } catch (CompletionException e) {
            return ((Api.ApiException) e.getCause()).status + " " + ((Api.ApiException) e.getCause()).error;
        }
        return "no error";
    }

    @Test
    void deviceLoginListsTheAccountsMapsUntilLogout() throws Exception {
        Game g = Game.get();
        Api.Device d = Api.startDevice().join();
        assertEquals(g.base + "/device", d.verificationUri());
        // Before the link is opened, polling is refused with authorization_pending.
        assertEquals("400 authorization_pending", error(() -> Api.pollToken(d.deviceCode()).join()));
        g.http("GET", d.verificationUriComplete(), null);
        // Polling again before the server's interval has passed could be refused, so the test
        // waits the interval in seconds plus 100 ms.
        Thread.sleep(d.interval() * 1000L + 100);
        Api.setToken(Api.pollToken(d.deviceCode()).join());

        List<String> maps = Api.maps().join().stream().map(m -> m.id() + " " + m.access() + " " + m.players()).toList();
        assertEquals(List.of("demo owner 3", "private1 viewer 0"), maps);
        assertNotNull(Api.gatewayToken().join());
        assertEquals("Demo Map", Api.card("demo").join().name());
        // private1 is listed for the account as viewer, yet its card answers 404.
        assertEquals("404 not_found", error(() -> Api.card("private1").join()));

        // The token is read from the saved config before logout, so that the revoked token can be
        // tried afterwards.
        String token = new com.google.gson.Gson().fromJson(java.nio.file.Files.readString(
                Game.DIR.resolve("config/galmevik.json")), com.google.gson.JsonObject.class).get("token").getAsString();
        Api.logout();
        Thread.sleep(300);
        Api.setToken(token);
        assertEquals("401 unauthorized", error(() -> Api.maps().join()));
        Api.setToken(null);
    }

    @Test
    void gatewaySendsWorldsChunksAndPlayers() throws Exception {
        Game g = Game.get();
        MapSession s = MapSession.start(Api.card("demo").join(), null, x -> { });
        try {
            // Worlds arrive asynchronously, and up to 50 checks 100 ms apart give the gateway five
            // seconds.
            for (int i = 0; i < 50 && s.worlds() == null; i++) {
                Thread.sleep(100);
            }
            assertEquals(List.of("world minecraft:overworld", "world_nether minecraft:the_nether", "world_the_end minecraft:the_end"),
                    s.worlds().stream().map(w -> w.name() + " " + w.dimension()).toList());
            s.selectWorld(s.worlds().get(0), false);
            // (5*16+8)*16+8 = 1416 is x 8, y 5, z 8 in section 0, and (6*16+8)*16+10 = 1674 is x
            // 10, y 6, z 8.
            MapChunk.Decoded d = s.chunkFor("minecraft:overworld", 0, 0).get(5, TimeUnit.SECONDS);
            // Layers from y 0: bedrock, three stone, dirt, grass; a chest at 10 6 8.
            assertSame(Blocks.GRASS_BLOCK, d.at(0, (5 * 16 + 8) * 16 + 8).getBlock());
            assertSame(Blocks.CHEST, d.at(0, (6 * 16 + 8) * 16 + 10).getBlock());

            List<String[]> players = new ArrayList<>();
            // The players come through the callback, so the wait gives the reply time to arrive
            // before the list is checked.
            s.listPlayers(players::addAll);
            g.run("wait 500");
            assertTrue(players.stream().anyMatch(p -> p[1].equals("Nova") && p[2].equals("world_nether")));
        } finally {
            // Closing in finally ends the session even when an assertion fails, so it does not
            // outlive the test.
            s.close();
        }
    }
}
