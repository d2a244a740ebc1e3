/*
 * Drives device-code login through the overview screen of the shared game. One test follows
 * approval from the shown code to the account's maps and the saved token. The other covers
 * cancelling, a code that expires and a token the server rejects. Both clear the token first,
 * since every test works on the one game from Game.get().
 */
package de.galmevik.fabric;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Job 5: login by device code in the overview. */
class LoginTest {
    @Test
    void loginShowsTheCodeAndListsTheAccountsMapsOnceApproved() throws Exception {
        Game g = Game.get();
        Api.setToken(null);
        g.overview();
        String out = g.run("click Owner (0)", "click Log in") + g.until("screen", "Waiting for confirmation");
        // Group 1 is the whole link printed as a [browser] line, and group 2 is the code after
        // code=, which the screen must also show.
        Matcher browser = Pattern.compile("\\[browser] (\\S+code=(\\S+))").matcher(out);
        assertTrue(browser.find(), out);
        assertTrue(out.contains("Open " + g.base + "/device and enter this code:") && out.contains(browser.group(2)), out);
        // Fetching the link approves the code as a user would, so the next poll hands out a token.
        g.http("GET", browser.group(1), null);
        String maps = g.until("screen", "Owner (1)");
        assertTrue(maps.contains("Viewer (1)") && maps.contains("Demo Map"), maps);
        assertTrue(Files.readString(Game.DIR.resolve("config/galmevik.json")).contains("\"token\""));
        Api.setToken(null);
    }

    @Test
    void cancelExpiredCodeAndRejectedToken() throws Exception {
        Game g = Game.get();
        Api.setToken(null);
        g.overview();
        g.run("click Owner (0)", "click Log in");
        g.until("screen", "Waiting for confirmation");
        assertTrue(g.run("click Cancel", "screen").contains("widget \"Log in\""));

        Path data = Path.of("target/expiring.json");
        // A second server runs on a copy of the data with expiresIn set to 1, so the next code
        // expires almost at once. The base property is restored in finally so that later tests
        // reach the shared server again.
        Files.writeString(data, Files.readString(Path.of("stubs/server/data.json")).replace("\"expiresIn\": 600", "\"expiresIn\": 1"));
        String base = g.base;
        System.setProperty("galmevik.base", "http://localhost:" + Game.server(data, new ArrayList<>()));
        try {
            g.run("click Log in");
            g.until("screen", "The code has expired. Please log in again.");
        } finally {
            System.setProperty("galmevik.base", base);
        }

        // A token the server refuses must end the session and bring the Log in button back.
        Api.setToken("revoked");
        g.overview();
        String out = g.until("screen", "Your session has ended. Please log in again.");
        assertTrue(out.contains("widget \"Log in\""), out);
    }
}
