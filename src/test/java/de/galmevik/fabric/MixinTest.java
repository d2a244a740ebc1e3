package de.galmevik.fabric;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Job 27: the mod's mixins, woven into the stand-in game as the loader weaves them, hold in the map world only. */
class MixinTest {
    /**
     * A sheep and a wolf on the same spot, as the gateway sends them.
     */
    private static final String TOGETHER = "{\"world\":\"world\",\"mobs\":[{\"id\":1,\"type\":\"sheep\",\"x\":2.5,\"y\":6,\"z\":2.5,\"yaw\":0},"
            + "{\"id\":2,\"type\":\"wolf\",\"x\":2.5,\"y\":6,\"z\":2.5,\"yaw\":0}]}";

    @Test
    void hooksHoldInTheMapWorldOnly() throws Exception {
        Game g = Game.get();
        g.joinDemo();
        // A player in adventure mode reaches the mod's portal handling only through the woven game.
        g.run("setblock 8 7 8 minecraft:nether_portal[axis=x]", "tick 85");
        assertTrue(g.run("look").startsWith("minecraft:the_nether"));

        g.joinDemo();
        // The copy keeps the portal, so it goes before the player stands in it again.
        g.run("setblock 8 7 8 minecraft:air");
        // Mobs from the gateway must show up in the map world and be gone once the session closes.
        g.emit("demo", "mob:delta", TOGETHER);
        g.until("entities", "wolf 2.5 6.0 2.5");
        String map = g.run("setblock 6 6 6 minecraft:furnace", "give minecraft:stone", "tick 20", "block 6 6 6", "entities", "look");
        // Anonymous sessions have a radius of 12, so the map server sees at most 9 chunks.
        assertTrue(map.contains("cook 0") && map.contains("sheep 2.5 6.0 2.5") && map.contains("wolf 2.5 6.0 2.5")
                && map.contains("view distance 9") && !map.contains("[advancement]") && !map.contains("[recipes]"), map);

        // A world that is still open but no longer attached to a session keeps every vanilla behaviour.
        MapSession.current().close();
        // Set after the session closed; 20 is kept, so the cap leaves it unchanged without a
        // session.
        Game.mc().getSingleplayerServer().getPlayerList().setViewDistance(20);
        String plain = g.run("give minecraft:stone", "tick 20", "block 6 6 6", "entities", "look");
        assertTrue(plain.contains("[advancement] minecraft:story/mine_stone\n[recipes] 1 unlocked") && plain.contains("cook 20")
                && !plain.contains("sheep 2.5 6.0 2.5") && !plain.contains("wolf 2.5 6.0 2.5") && plain.contains("view distance 20"), plain);
        // Later tests expect to start from outside any world.
        g.home();
    }
}
