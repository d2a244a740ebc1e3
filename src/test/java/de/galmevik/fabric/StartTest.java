/*
 * Checks that start-up registered MapGenerator.CODEC under galmevik:map, added the
 * key.galmevik.mode key binding and the vm commands, and that worldsAfterStart holds only keep,
 * all through the Game helper.
 */
package de.galmevik.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

/** Job 1: the entrypoints named in fabric.mod.json ran. */
class StartTest {
    @Test
    void startRegistersGeneratorKeyAndCommandsAndDropsLeftovers() {
        Game g = Game.get();
        assertSame(MapGenerator.CODEC, BuiltInRegistries.CHUNK_GENERATOR.getValue(Identifier.fromNamespaceAndPath("galmevik", "map")));
        assertTrue(Game.mc().options.keyMappings.stream().anyMatch(k -> k.getName().equals("key.galmevik.mode")));
        // Completing "/vm" must give exactly these three command names, in this order, and nothing
        // more.
        assertEquals("suggestions: vmworld, vmsethome, vmhome\n", g.run("suggest /vm"));
        assertEquals(List.of("keep"), g.worldsAfterStart);
    }
}
