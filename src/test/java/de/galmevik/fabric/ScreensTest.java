/*
 * Checks the screens the mod adds or changes, driven through the shared game's text window. These
 * are the Servers and GalmeVik tabs on the multiplayer screen, a GalmeVik button on a foreign
 * server list, the Mod Menu entry, the overview's tabs and card states, the Add, Remove and Open
 * actions, and the settings screen. Several tests remove again the public maps they add, because
 * card rows are placed by list order.
 */
package de.galmevik.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;

/** Jobs 2, 3, 4, 6, 7 and 8: the multiplayer tabs, Mod Menu, the map overview and its forms. */
class ScreensTest {
    /** Another mod's server list, which gets a GalmeVik button. */
    static final class FancyServerBrowser extends Screen {
        FancyServerBrowser() {
            super(Component.literal("Servers"));
        }
    }

    /**
     * Screen y of a public map's card. Cards are 36 pixels apart from 70 in Api.publicMaps()
     * order, so the third map sits at 70 + 2*36 = 142. An id missing from the list gives indexOf
     * -1 and thus 34.
     */
    private static int row(String id) {
        return 70 + 36 * Api.publicMaps().stream().map(m -> m.id).toList().indexOf(id);
    }

    @Test
    void multiplayerGetsTabsAndOtherServerListsAButton() {
        Game g = Game.get();
        g.home();
        String mp = g.run("click Multiplayer", "screen");
        // The vanilla title is hidden in favour of the two tabs, with Servers inactive as the
        // current one.
        assertTrue(mp.contains("widget \"Play Multiplayer\" 113 8 200 9 hidden"), mp);
        assertTrue(mp.contains("widget \"Servers\" 111 6 100 20 inactive\n  widget \"GalmeVik\" 215 6 100 20\n"), mp);
        assertTrue(g.run("click GalmeVik", "screen").startsWith("screen: GalmeVik"));
        assertTrue(g.run("click Servers", "screen").startsWith("screen: Play Multiplayer"));

        // Setting this screen directly shows that the button appears on an unrelated Screen
        // subclass, at 6 214.
        Game.mc().gui.setScreen(new FancyServerBrowser());
        assertTrue(g.run("screen").contains("widget \"GalmeVik\" 6 214 90 20"));
        assertTrue(g.run("click GalmeVik", "screen").startsWith("screen: GalmeVik"));
    }

    @Test
    void modMenuOpensTheOverview() {
        Game g = Game.get();
        g.home();
        // Done leads back to the title screen.
        assertTrue(g.run("open modmenu", "screen").startsWith("screen: GalmeVik"));
        assertTrue(g.run("click Done", "screen").startsWith("screen: Minecraft"));
    }

    @Test
    void overviewCountsTabsAndShowsCardStates() {
        Game g = Game.get();
        Api.setToken(null);
        // Three public maps whose cards show the online, offline and gone states, using what the
        // server knows of each id.
        for (String id : new String[] {"demo", "offmap", "gone1"}) {
            Api.addPublicMap(id, id);
        }
        String out = g.overview();
        int n = Api.publicMaps().size();
        assertTrue(out.contains("widget \"Public (" + n + ")\" 316 32 97 20 inactive"), out);
        assertTrue(out.contains("Demo Map\n") && out.contains("online, 3 players  1.21\n"), out);
        // A card the server does not know shows its id as the name and gone, six pixels below its
        // row.
        assertTrue(out.contains("Offline Map\n") && out.contains("offline\n") && out.contains("gone1\n  text 65 " + (row("gone1") + 6) + " gone"), out);
        for (String w : new String[] {"Refresh", "Settings", "Done"}) {
            assertTrue(out.contains("widget \"" + w + "\""), w);
        }
        String owner = g.run("click Owner (0)", "screen");
        // Without a token the Owner tab offers only a login prompt.
        assertTrue(owner.contains("widget \"Log in\"") && owner.contains("Log in to see your maps."), owner);
        Api.removePublicMap("offmap");
        Api.removePublicMap("gone1");
    }

    @Test
    void addTakesAnIdOrASublinkOfTheService() {
        Game g = Game.get();
        Api.setToken(null);
        Api.removePublicMap("solo");
        g.overview();
        // Text that is neither an id nor a sublink leaves Add inactive, while an unknown id gets
        // an error message.
        assertTrue(g.run("click Add", "type not a link!", "screen").contains("widget \"Add\" 61 134 150 20 inactive"));
        g.run("esc", "click Add", "type nosuch", "click Add");
        g.until("screen", "No public map with this ID was found.");
        // A sublink of the service host is accepted, and the map joins the public list.
        g.run("esc", "click Add", "type solo." + java.net.URI.create(g.base).getHost());
        g.run("click Add");
        assertTrue(g.until("screen", "Solo Map").contains("screen: GalmeVik"));
        assertTrue(Api.publicMaps().stream().anyMatch(m -> m.id.equals("solo")));
    }

    @Test
    void removeDropsTheMapAndOpenConfirmsTheLink() {
        Game g = Game.get();
        Api.setToken(null);
        Api.addPublicMap("solo", "Solo Map");
        g.overview();
        // Open asks for confirmation before the card's link is handed to the browser, where it is
        // printed as a [browser] line.
        String open = g.run("click 100 " + row("solo"), "click Open", "screen");
        assertTrue(open.contains("screen: Are you sure you want to open the following website?"), open);
        assertTrue(g.run("click Open in Browser").contains("[browser] https://example.invalid/solo"));
        String removed = g.run("click 100 " + row("solo"), "click Remove", "screen");
        assertFalse(removed.contains("Solo Map"), removed);
        assertFalse(Api.publicMaps().stream().anyMatch(m -> m.id.equals("solo")));
    }

    @Test
    void settingsLogOutClearCopiesAndStepProximity() throws Exception {
        Game g = Game.get();
        // login approves a fresh device code. Logging out from settings revokes that token on the
        // server, so setting it again gets 401.
        String token = g.login();
        g.overview();
        assertTrue(g.run("click Settings", "screen").contains("Logged in"));
        String out = g.run("click Log out", "wait 300", "screen");
        assertTrue(out.contains("widget \"Log out\" 63 80 300 20 inactive") && out.contains("Not logged in"), out);
        Api.setToken(token);
        assertEquals(401, ((Api.ApiException) org.junit.jupiter.api.Assertions.assertThrows(
                java.util.concurrent.CompletionException.class, () -> Api.maps().join()).getCause()).status);
        Api.setToken(null);

        // A file of 2 << 20 = 2097152 bytes in a world copy makes the button read 2 MB.
        Path big = Game.DIR.resolve("galmevik/worlds/big/region.bin");
        Files.createDirectories(big.getParent());
        Files.write(big, new byte[2 << 20]);
        // Settings is reopened so the button shows the new size.
        g.run("click Done", "click Settings");
        assertTrue(g.run("click Clear local copies (2 MB)", "screen").contains("widget \"Clear local copies (0 MB)\" 63 104 300 20 inactive"));
        assertFalse(Files.exists(big));

        Path config = Game.DIR.resolve("config/galmevik.json");
        // Proximity steps through 64, 96, 128 and 32, then wraps to 64, and each step is saved to
        // galmevik.json.
        assertTrue(g.run("click Proximity: 64 blocks", "screen").contains("Proximity: 96 blocks"));
        assertTrue(Files.readString(config).contains("\"proximity\": 96"));
        g.run("click Proximity: 96 blocks", "click Proximity: 128 blocks", "click Proximity: 32 blocks");
        assertTrue(Files.readString(config).contains("\"proximity\": 64"));
    }
}
