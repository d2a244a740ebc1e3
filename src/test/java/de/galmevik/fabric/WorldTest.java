/*
 * Runs a live client through the Game helper to check joining the demo map and what the client
 * shows once it is in. Each test first calls joinDemo, then sends map events with emit or HTTP
 * control calls. It then polls console commands such as look, block, entities, tab and tick until
 * the expected text appears. Assertions compare exact output lines, so they break whenever the
 * format of those commands changes. The tests also read and delete files in the demo map's local
 * folder under Game.DIR, so later joins see what earlier steps saved there.
 */
package de.galmevik.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.world.level.border.WorldBorder;

import org.junit.jupiter.api.Test;

/** Jobs 9 to 15, 22, 24 and 26: joining a map and its local copy. */
class WorldTest {
    /**
     * Identifies the remote player Alex in every emitted player event, so the position, sneak,
     * swing and leave all apply to one entity.
     */
    private static final String ALEX = "3f2a9c4e-8b1d-4e6f-9a2c-5d7e1b0c4a11";
    /**
     * Folder of the demo map's local copy; the tests look in it for level.dat, galmevik.json and
     * the galmevik-chunks-world.bin chunk file.
     */
    private static final Path DEMO = Game.DIR.resolve("galmevik/worlds/demo");

    /**
     * Goes back to the home screen, then opens the join screen for a map entry whose id and name
     * are both id, and polls the screen until expected shows. Apart from id and gateway, the
     * MapInfo arguments are the same in every call, so the outcome turns on what the gateway
     * reports for that id.
     */
    private static String join(String id, String gateway, String expected) {
        Game.get().home();
        Game.mc().gui.setScreen(new JoinMapScreen(new GalmeVikScreen(new TitleScreen()),
                new Api.MapInfo(id, id, "public", null, true, true, 0, null, gateway)));
        return Game.get().until("screen", expected);
    }

    @Test
    void joinOffersWorldsOrEntersAndShowsWhyNot() {
        Game g = Game.get();
        // The join output must hold both a choice widget for world_nether and the welcome chat
        // line for the world named world.
        String out = g.joinDemo();
        assertTrue(out.contains("widget \"world_nether  Nether\"") && out.contains("[chat] Welcome to Demo Map, world world."), out);
        assertTrue(Files.exists(DEMO.resolve("level.dat")));
        // One gateway answers each id differently: solo must end in its welcome line, private1 in
        // the restricted message, offmap in the offline message and nosuch in the not-found
        // message.
        join("solo", g.base, "[chat] Welcome to solo, world world.");
        join("private1", g.base, "This map is restricted.");
        join("offmap", g.base, "The map is offline.");
        join("nosuch", g.base, "This map doesn't exist.");
        // Without a gateway to reach, the saved copy can still be entered, with the terrain it saved.
        join("demo", "http://127.0.0.1:9", "widget \"world (offline copy)\"");
        // Grass at 8 5 8 is the same block the live map reports in
        // terrainFollowsSnapshotsDeltasAndSavedVersions, so the offline copy must hold the terrain
        // saved during joinDemo.
        assertTrue(g.run("click world (offline copy)", "wait 500", "block 8 5 8").contains("minecraft:grass_block"));
        g.home();
    }

    @Test
    void arrivalAtSpawnInAdventureFlyingWithMetaAndBorder() throws Exception {
        Game g = Game.get();
        g.joinDemo();
        // look prints the dimension and position first, then mode, abilities, camera and inventory
        // on their own lines, so startsWith pins the arrival point and contains pins the rest.
        String look = g.run("look");
        assertTrue(look.startsWith("minecraft:overworld 8.50 7.00 8.50"), look);
        assertTrue(look.contains("mode adventure invulnerable true mayfly true flying true\ncamera self\ninventory []"), look);
        // The saved metadata must name the End world even though the player arrives in the
        // overworld.
        assertTrue(Files.readString(DEMO.resolve("galmevik.json")).contains("\"name\":\"world_the_end\""));
        // A border 112 wide centred at X 0 spans X from -56 to 56.
        WorldBorder border = Game.mc().player.level().getWorldBorder();
        assertEquals(112, border.getSize());
        assertEquals(0, border.getCenterX());
    }

    @Test
    void terrainFollowsSnapshotsDeltasAndSavedVersions() throws Exception {
        Game g = Game.get();
        g.joinDemo();
        assertEquals("minecraft:grass_block biome minecraft:plains\n", g.run("block 8 5 8"));
        assertEquals("minecraft:chest[facing=north] biome minecraft:plains with block entity\n", g.run("block 10 6 8"));
        // X 70 lies past the border's half width of 56, and the block there must read as barrier.
        assertEquals("minecraft:barrier biome minecraft:plains\n", g.run("block 70 100 8"));
        // The change goes to the gateway's /control path over HTTP, not through the client; until
        // then polls until the client has applied it.
        g.http("POST", "/control/demo/block", "{\"world\":\"world\",\"x\":9,\"y\":6,\"z\":9,\"state\":\"minecraft:note_block\"}");
        g.until("block 9 6 9", "minecraft:note_block");
        // Leaving to the home screen must write the chunk file for world into the demo folder,
        // which is checked next.
        g.home();
        assertTrue(Files.exists(DEMO.resolve("galmevik-chunks-world.bin")));
        g.joinDemo();
        // reduce keeps only the last matching line, so just the rejoin's subscribe request is
        // checked, and it must end with known 49; the whole server log is printed if it does not.
        assertTrue(g.serverLog.stream().filter(l -> l.startsWith("subscribe demo/world")).reduce((a, b) -> b).orElseThrow()
                .endsWith("known 49"), String.join("\n", g.serverLog));
        // The note block placed through the control call must still be there after the rejoin.
        assertEquals("minecraft:note_block biome minecraft:plains\n", g.run("block 9 6 9"));
    }

    @Test
    void remotePlayersAndMobsAppearMoveAndLeave() throws Exception {
        Game g = Game.get();
        g.joinDemo();
        String out = g.until("entities", "name Alex");
        // Steve must not show among the entities, although
        // tabListNamesTheMapsPlayersWithTheirWorlds lists him in world.
        assertFalse(out.contains("Steve"), out);
        assertTrue(out.contains("minecraft:sheep 4.5 6.0 16.5 yaw 0 quiet sheep/color=red baby noai persistent tags [galmevik_entity]"), out);
        assertTrue(out.contains("minecraft:horse -6.5 6.0 10.5 yaw 45 quiet noai persistent equipment {BODY=minecraft:iron_horse_armor, SADDLE=minecraft:saddle}"), out);
        assertTrue(out.contains("wolf/variant=minecraft:ashen sitting") && out.contains("minecraft:llama 0.5 6.0 -8.5 yaw 270 quiet chest"), out);

        g.emit("demo", "player:position", "{\"world\":\"world\",\"positions\":[{\"uuid\":\"" + ALEX + "\",\"world\":\"world\",\"x\":24.5,\"y\":6,\"z\":14.5}]}");
        g.emit("demo", "player:metadata", "{\"uuid\":\"" + ALEX + "\",\"sneaking\":true}");
        g.emit("demo", "player:action", "{\"uuid\":\"" + ALEX + "\"}");
        // until waits for the swing counted from player:action; by then the sneaking metadata must
        // show Alex as crouching.
        out = g.until("entities", "immovable swings 1");
        assertTrue(out.contains("name Alex crouching"), out);
        // After an update listing only the sheep and Alex's leave, one entity must remain. Its
        // expected line no longer has baby, matching an update that did not send it.
        g.emit("demo", "mob:update", "{\"world\":\"world\",\"mobs\":[{\"id\":1,\"type\":\"sheep\",\"x\":4.5,\"y\":6,\"z\":16.5}]}");
        g.emit("demo", "player:leave", "{\"uuid\":\"" + ALEX + "\"}");
        out = g.until("entities", "1 entities");
        assertTrue(out.endsWith("1 entities\n  0 minecraft:sheep 4.5 6.0 16.5 yaw 0 quiet sheep/color=red noai persistent tags [galmevik_entity]\n"), out);
    }

    @Test
    void tabListNamesTheMapsPlayersWithTheirWorlds() {
        Game g = Game.get();
        g.joinDemo();
        // until waits for Nova's world_nether entry; the asserted order is the local Player, then
        // Alex and Steve in world, then Nova.
        String tab = g.until("tab", "Nova world_nether");
        assertTrue(tab.contains("tab Player\ntab Alex world\ntab Steve world\ntab Nova world_nether\n"), tab);
    }

    @Test
    void soundsOfTheMapPlayWhereTheyHappen() throws Exception {
        Game g = Game.get();
        g.joinDemo();
        g.emit("demo", "world:notes", "{\"world\":\"world\",\"notes\":[[8,6,8,0,12]]}");
        g.emit("demo", "world:jukebox", "{\"world\":\"world\",\"discs\":[[8,6,8,\"cat\",0]]}");
        g.emit("demo", "world:horns", "{\"world\":\"world\",\"horns\":[[8,6,8,9]]}");
        g.emit("demo", "world:explosions", "{\"world\":\"world\",\"explosions\":[[8,6,8]]}");
        // until repeats tick until the explosion's emitter particle appears, the last of the four
        // events sent, so the earlier sounds are in the same output.
        String out = g.until("tick", "explosion_emitter");
        // Events give block corners: the sound comes out at the block centre, 8 6 8 becoming 8.5
        // 6.5 8.5, and the note particle at 7.2, which is 1.2 above the block's base.
        assertTrue(out.contains("[sound] minecraft:block.note_block.harp 8.5 6.5 8.5 3.0 1.00\n[particle] minecraft:note 8.5 7.2 8.5"), out);
        assertTrue(out.contains("[level-event] 1010 8 6 8 0\n[sound] minecraft:item.goat_horn.sound.7 8.5 6.5 8.5 16.0 1.00"), out);
        assertTrue(out.contains("[sound] minecraft:entity.generic.explode 8.5 6.5 8.5 4.0"), out);
        // A disc entry with an empty name at the same block must give level event 1011, where the
        // earlier disc gave 1010.
        g.emit("demo", "world:jukebox", "{\"world\":\"world\",\"discs\":[[8,6,8,\"\"]]}");
        g.until("tick", "[level-event] 1011 8 6 8 0");
    }

    @Test
    void timeAndWeatherFollowTheMap() throws Exception {
        Game g = Game.get();
        g.joinDemo();
        assertTrue(g.run("look").contains("advance true weather clear"));
        // A frozen map with storm and thunder must show as advance false and weather thunder; the
        // next event keeps storm but drops thunder and must show rain.
        g.emit("demo", "world:time", "{\"world\":\"world\",\"time\":18000,\"frozen\":true,\"storm\":true,\"thunder\":true}");
        g.until("look", "time 18000 advance false weather thunder");
        g.emit("demo", "world:time", "{\"world\":\"world\",\"time\":18050,\"frozen\":false,\"storm\":true,\"thunder\":false}");
        g.until("look", "advance true weather rain");
    }

    @Test
    void boundariesKeepThePlayerOnTheMapAndFollowIt() {
        Game g = Game.get();
        g.joinDemo();
        // Both a point past the border at X 70 and one far below the ground at Y -100 must put the
        // player back at the spawn 8.50 7.00 8.50 within two ticks.
        assertTrue(g.run("tp 70 7 8", "tick 2", "look").startsWith("minecraft:overworld 8.50 7.00 8.50"));
        assertTrue(g.run("tp 20 -100 20", "tick 2", "look").startsWith("minecraft:overworld 8.50 7.00 8.50"));
        // Staying at X 40, inside the border, for ten ticks must move the session's centre to 2.
        g.run("tp 40 7 8", "tick 10");
        assertEquals(2, MapSession.current().centerX());
        // Changing dimension must switch the session to the map world named world_nether.
        g.run("tp 8 7 8 minecraft:the_nether", "tick 1");
        assertEquals("world_nether", MapSession.current().world().name());
    }

    @Test
    void debugLineShowsTheChunkState() {
        Game g = Game.get();
        g.joinDemo();
        g.run("f3");
        // f3 is pressed twice, so the debug screen ends up off again. The hud poll and the second
        // f3 output are searched together, so the chunk line must appear both as HUD text at 2 228
        // and as a debug entry.
        String hud = g.until("hud", "data v") + g.run("f3");
        assertTrue(hud.contains("hud text 2 228 GalmeVik chunk 0 0: data v"), hud);
        assertTrue(hud.contains("debug GalmeVik chunk 0 0: data v"), hud);
    }

    @Test
    void leavingAndQuittingCloseTheSession() throws Exception {
        Game g = Game.get();
        g.joinDemo();
        // Deleting the chunk file first shows that leave itself writes it anew, rather than it
        // being left over from an earlier join.
        Files.deleteIfExists(DEMO.resolve("galmevik-chunks-world.bin"));
        g.run("leave");
        assertNull(MapSession.current());
        assertTrue(Files.exists(DEMO.resolve("galmevik-chunks-world.bin")));
        g.joinDemo();
        // quit must end the session just as leave does.
        g.run("quit");
        assertNull(MapSession.current());
    }
}
