/*
 * Exercises play inside the demo map world through text-window commands of the shared game. It
 * covers the mode key, the pause menu's Worlds and Players screens, the world and home commands,
 * teleport and follow, portals between world copies, refused interactions and the border field.
 * Each test begins with joinDemo, which enters the overworld again, and checks printed lines such
 * as overlay messages and look output. Gateway events sent with emit move the other player between
 * worlds.
 */
package de.galmevik.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Jobs 16 to 21, 23 and 25: playing in the map world. */
class PlayTest {
    /**
     * UUID of the other player, Alex, in the demo data; the player:join and player:leave events
     * below name that player by it.
     */
    private static final String ALEX = "3f2a9c4e-8b1d-4e6f-9a2c-5d7e1b0c4a11";

    @Test
    void modeKeyTogglesSpectatorAndAdventure() {
        Game g = Game.get();
        g.joinDemo();
        // The key toggles, so pressing it twice goes to spectator and then back to adventure. tick
        // 2 lets each change take effect before look reads the state.
        String out = g.run("key key.galmevik.mode", "tick 2", "look");
        assertTrue(out.contains("[overlay] Spectating") && out.contains("mode spectator"), out);
        out = g.run("key key.galmevik.mode", "tick 2", "look");
        assertTrue(out.contains("[overlay] Walking") && out.contains("mode adventure invulnerable true mayfly true flying true"), out);
    }

    @Test
    void pauseMenuOffersPlayersAndWorlds() {
        Game g = Game.get();
        g.joinDemo();
        String pause = g.run("open pause", "screen");
        // On the pause menu the vanilla reporting and friends buttons stay hidden, and Worlds and
        // Players take their exact places.
        assertTrue(pause.contains("widget \"Player Reporting\" 111 108 180 20 hidden\n  widget \"Friends\" 295 108 20 20 hidden\n"
                + "  widget \"Worlds\" 111 108 180 20\n  widget \"Players\" 295 108 20 20\n"), pause);
        String worlds = g.run("click Worlds", "screen");
        // The current world's button is inactive, so only the other worlds can be picked.
        assertTrue(worlds.contains("widget \"world  Overworld\" 113 40 200 20 inactive\n  widget \"world_nether  Nether\" 113 64 200 20\n"), worlds);
        String players = g.run("esc", "click Players", "wait 500", "screen");
        assertTrue(players.contains("text 107 42 Alex\n  text 289 42 world\n") && players.contains("text 247 90 world_nether"), players);
        // Only the final switch, made through the Worlds screen, is checked for its overlay
        // message.
        assertTrue(g.run("click world_nether  Nether", "click Back", "click Worlds", "click world_nether  Nether", "tick 2")
                .contains("[overlay] Now in world_nether"));
    }

    @Test
    void vmworldSwitchesSuggestsAndRefusesUnknownNames() {
        Game g = Game.get();
        g.joinDemo();
        // Completion lists only the worlds matching the typed prefix. An unknown name gets a chat
        // error and no switch.
        assertEquals("suggestions: world_nether, world_the_end\n", g.run("suggest /vmworld world_"));
        assertEquals("[chat] Unknown world: nope\n", g.run("/vmworld nope"));
        String out = g.run("/vmworld world_the_end", "tick 2", "look");
        assertTrue(out.contains("[overlay] Now in world_the_end\nminecraft:the_end 8.50 7.00 8.50"), out);
    }

    @Test
    void homeIsSavedByCommandOrBedAndUsedOnArrival() {
        Game g = Game.get();
        g.joinDemo();
        // A home set at 12 7 4 is where /vmhome returns from 0 7 0. After leaving and joining
        // again, the player also arrives there.
        assertTrue(g.run("tp 12 7 4", "/vmsethome", "tick").contains("[overlay] Home set."));
        assertTrue(g.run("tp 0 7 0", "/vmhome", "tick", "look").contains("minecraft:overworld 12.00 7.00 4.00"));
        g.home();
        // Outside a map world the command only answers in chat.
        assertTrue(g.run("/vmhome").contains("[chat] Only in a map world."));
        assertTrue(g.joinDemo().contains("Welcome"));
        assertTrue(g.run("look").startsWith("minecraft:overworld 12.00 7.00 4.00"));
        // Using the block at -20 6 12 sets home as well, which is the bed route named in the test.
        assertTrue(g.run("tp -20 7 10", "use -20 6 12", "tick").contains("use: SUCCESS (client)\n[overlay] Home set."));
        // With the stored home cleared, /vmhome in the end world reports that none is set.
        Api.setHome("demo/world", null);
        assertTrue(g.run("/vmworld world_the_end", "tick", "/vmhome", "tick").contains("[chat] No home set in this world."));
    }

    @Test
    void teleportLandsBehindAndFollowRidesIntoOtherWorlds() throws Exception {
        Game g = Game.get();
        g.joinDemo();
        // The row at 150 40 is Alex. Teleport lands at 22.50 6.50 14.50 facing yaw 90 pitch 15,
        // which is two blocks along x and half a block up from Alex's 20.5 6.0 14.5 seen when
        // following.
        g.run("open pause", "click Players", "wait 500", "click 150 40", "click Teleport", "tick 2");
        assertTrue(g.run("look").startsWith("minecraft:overworld 22.50 6.50 14.50 yaw 90 pitch 15"));
        // Double-clicking the row teleports without going through the Teleport button.
        String out = g.run("open pause", "click Players", "wait 500", "dclick 150 40", "tick 2", "look");
        assertTrue(out.contains("[overlay] Teleported to Alex"), out);
        out = g.run("open pause", "click Players", "wait 500", "click 150 40", "click Follow", "tick 3", "look");
        // Following switches to spectator and puts the camera on Alex's mannequin.
        assertTrue(out.contains("mode spectator") && out.contains("camera minecraft:mannequin 20.5 6.0 14.5 yaw 90 name Alex"), out);
        // When Alex leaves for world_nether, the follower is moved to that world. The later join
        // at 4.5 6 4.5 puts the camera back on Alex there.
        g.emit("demo", "player:leave", "{\"uuid\":\"" + ALEX + "\",\"toWorld\":\"world_nether\"}");
        g.until("look", "minecraft:the_nether 8.50 7.00 8.50");
        g.emit("demo", "player:join", "{\"player\":{\"uuid\":\"" + ALEX + "\",\"name\":\"Alex\",\"world\":\"world_nether\",\"x\":4.5,\"y\":6,\"z\":4.5}}");
        g.until("look", "camera minecraft:mannequin 4.5 6.0 4.5");
        // Into a world where the player never shows up: waited for, then not found.
        g.emit("demo", "player:leave", "{\"uuid\":\"" + ALEX + "\",\"toWorld\":\"world_the_end\"}");
        // No join follows the move to the end, so after 300 ticks of waiting the follow gives up
        // with a chat message.
        assertTrue(g.run("wait 500", "tick 300").contains("[chat] Player not found."));
    }

    @Test
    void portalsLeadBetweenTheCopies() {
        Game g = Game.get();
        g.joinDemo();
        g.run("key key.galmevik.mode", "tick 2", "setblock 8 7 8 minecraft:nether_portal[axis=x]");
        // The portal needs more than 79 ticks. At tick 79 the player is still in the overworld,
        // and two ticks later is in the nether copy at 1.50 7.00 1.50.
        assertTrue(g.run("tick 79", "look").startsWith("minecraft:overworld"));
        assertTrue(g.run("tick 2", "look").startsWith("minecraft:the_nether 1.50 7.00 1.50"));
        // The arrival portal in the nether copy is found and taken.
        g.until("look", "minecraft:the_nether 3.50 6.00 3.50");

        // The fresh join reuses the overworld copy, which still holds the nether portal, so that
        // portal is cleared before the end portal is placed.
        g.joinDemo();
        g.run("setblock 8 7 8 minecraft:air", "key key.galmevik.mode", "tick 2", "setblock 8 7 8 minecraft:end_portal");
        assertTrue(g.run("tick 2", "look").startsWith("minecraft:the_end 8.50 7.00 8.50"));
        // An end portal placed inside the end copy leads back, landing at 8.50 8.50 8.50 in the
        // overworld.
        g.run("wait 500", "setblock 8 7 8 minecraft:end_portal");
        assertTrue(g.run("tick 3", "look").startsWith("minecraft:overworld 8.50 8.50 8.50"));
        // The copy keeps the end portal, where the next visitor would arrive.
        g.run("setblock 8 7 8 minecraft:air");
    }

    @Test
    void interactionsAreRefusedInTheMapWorldOnly() {
        Game g = Game.get();
        g.joinDemo();
        // The same seven lines run twice. They are refused while a map session is open, then give
        // vanilla results once close detaches the world, which stays open; hurt then leaves health
        // at 19.0.
        String[] lines = {"use -8 2 -8", "attack -8 2 -8", "break -8 2 -8", "useitem", "interact 0", "hit 0", "hurt"};
        assertEquals("use: FAIL (client)\nattack: FAIL\nbreak: refused\nuseitem: FAIL\ninteract: FAIL\nhit: FAIL\nhurt: refused\n",
                g.run(lines));
        MapSession.current().close();
        assertEquals("use: PASS\nattack: PASS\nbreak: broken\nuseitem: PASS\ninteract: PASS\nhit: PASS\nhurt: health 19.0\n",
                g.run(lines));
        // Leaves the detached world so the next test starts from the title screen.
        g.home();
    }

    @Test
    void borderFieldStandsOnTheEdgeOfTheMap() {
        Game g = Game.get();
        g.joinDemo();
        // Near the demo spawn no forcefield is drawn. At 40 7 8, close to the map's edge, at least
        // one quad must render, and its first vertex must match the colour pattern.
        assertTrue(g.run("render").contains("forcefield.png: 0 quads"));
        g.run("tp 40 7 8");
        String near = g.until("render", "quads, first");
        assertTrue(near.matches("(?s).*forcefield\\.png: [1-9]\\d* quads, first \\(.*#..20A0FF.*"), near);
    }
}
