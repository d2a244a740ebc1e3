/*
 * Checks rules that need no world: which inputs Api.mapIdFromLink accepts, how MapChunk decodes
 * snapshots, deltas and biomes and falls back on bad block names, and how
 * MapSession.assignDimensions gives each world its own dimension. The shared game is started once
 * before all tests.
 */
package de.galmevik.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.zip.DataFormatException;
import java.util.zip.DeflaterOutputStream;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Rules the jobs rest on that need no running world. */
class RulesTest {
    @BeforeAll
    static void game() {
        Game.get();
    }

    @Test
    void mapIdFromLinkTakesIdsAndSublinksOfTheServiceOnly() {
        // Sublinks count only under the host of the configured base address, so the expected links
        // are built from it.
        String host = java.net.URI.create(Api.base()).getHost();
        // A bare id is trimmed and lower-cased. A link is accepted only with exactly one label
        // before the service host, so other domains, a.b.host, a host merely ending in the same
        // letters and a leading underscore all give null.
        assertEquals("myserver", Api.mapIdFromLink("  MyServer "));
        assertEquals("abc", Api.mapIdFromLink("https://abc." + host + "/some/page"));
        assertEquals("abc", Api.mapIdFromLink("abc." + host));
        assertNull(Api.mapIdFromLink("abc.example.org"));
        assertNull(Api.mapIdFromLink("a.b." + host));
        assertNull(Api.mapIdFromLink("https://evil" + host + "/x"));
        assertNull(Api.mapIdFromLink("_bad"));
    }

    /** A snapshot as the gateway sends it: palette indices, 4096 a section, order y, z, x. */
    static JSONObject snapshot(int minY, int[] sections, String[] palette, short[] indices, byte[] biomes) throws Exception {
        // Each index becomes a little-endian 16-bit value, two bytes apiece, and the bytes are
        // then deflated and base64-encoded into data.
        ByteBuffer raw = ByteBuffer.allocate(indices.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (short i : indices) {
            raw.putShort(i);
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (var out = new DeflaterOutputStream(z)) {
            out.write(raw.array());
        }
        // Each entry of sections is an offset from the lowest section. With minY -64 the lowest is
        // section -4, so offset 1 means section -3.
        JSONObject o = new JSONObject().put("cx", 1).put("cz", -1).put("version", 3).put("minY", minY)
                .put("sections", new JSONArray(sections)).put("palette", new JSONArray(palette))
                .put("data", Base64.getEncoder().encodeToString(z.toByteArray()));
        // Biomes are optional. When given, each byte indexes a two-entry palette, with plains at 0
        // and desert at 1.
        if (biomes != null) {
            o.put("biomePalette", new JSONArray(List.of("minecraft:plains", "minecraft:desert")))
                    .put("biomes", Base64.getEncoder().encodeToString(biomes));
        }
        return o;
    }

    @Test
    void chunkDecodesPaletteDeltasAndBiomes() throws Exception {
        short[] idx = new short[4096];
        // The index is (y*16 + z)*16 + x, so y 2, z 3, x 1 gives (2*16+3)*16+1 = 561, set to
        // palette entry 1, stone. Index 4095 points at entry 5, past the two-entry palette.
        idx[((2 * 16) + 3) * 16 + 1] = 1;
        idx[4095] = 5;
        byte[] biomes = new byte[64];
        // Biome cells are 4 by 4 by 4 per section in the same y, z, x order, so y 2, z 1, x 3 is
        // (2*4+1)*4+3 = 39, which becomes desert.
        biomes[(2 * 4 + 1) * 4 + 3] = 1;
        MapChunk c = MapChunk.fromJson(snapshot(-64, new int[] {1}, new String[] {"minecraft:air", "minecraft:stone"}, idx, biomes));
        // The delta is gold at x 0, y -1, z 0. Since y -1 lies in section -1 at local y 15, its
        // index is 15*256 = 3840.
        c.addDelta(new Object[] {0, -1, 0, "minecraft:gold_block"});
        MapChunk.Decoded d = c.decode(RegistryAccess.BUILTIN.lookupOrThrow(Registries.BIOME));

        // Offset 1 from minY -64 is section -3; an index past the palette reads as air.
        assertSame(Blocks.STONE.defaultBlockState(), d.at(-3, 561));
        assertSame(Blocks.AIR.defaultBlockState(), d.at(-3, 4095));
        // A delta below y 0 lands in section -1, row 15, which the snapshot never sent.
        assertSame(Blocks.GOLD_BLOCK.defaultBlockState(), d.at(-1, 15 * 256));
        // Hashes exist only for the two sections with content: the one that was sent and the one
        // the delta created.
        assertEquals(Map.of(-3, d.hashes().get(-3), -1, d.hashes().get(-1)), d.hashes());
        assertEquals(Biomes.DESERT, ((net.minecraft.core.Holder.Reference<?>) d.biomes().get(-3)[39]).key());
        assertEquals(Biomes.PLAINS, ((net.minecraft.core.Holder.Reference<?>) d.biomes().get(-3)[0]).key());
        assertEquals(0, c.contentHash());
    }

    @Test
    void chunkWithTooLittleDataFailsAndUnknownBlocksFallBack() throws Exception {
        // Two sections are declared but only one section's 4096 indices are sent, so decoding
        // fails with DataFormatException.
        MapChunk shortData = MapChunk.fromJson(snapshot(0, new int[] {0, 1}, new String[] {"minecraft:air"}, new short[4096], null));
        assertThrows(DataFormatException.class, () -> shortData.decode(null));
        // minecraft:grass maps to short grass, and a property with an empty value still yields the
        // chest's default state. An unknown id becomes MapChunk.AIR.
        assertSame(Blocks.SHORT_GRASS.defaultBlockState(), MapChunk.state("minecraft:grass"));
        assertSame(Blocks.CHEST.defaultBlockState(), MapChunk.state("minecraft:chest[facing=]"));
        assertSame(MapChunk.AIR, MapChunk.state("minecraft:no_such_block"));
    }

    @Test
    void dimensionsKeepRememberedOnesAndNeverShareOne() {
        MapSession.WorldInfo w = new MapSession.WorldInfo("World", "NORMAL", 0, 0, 0, 0, 0, null, null);
        MapSession.WorldInfo nether = new MapSession.WorldInfo("Hell", "NETHER", 0, 0, 0, 0, 0, null, null);
        MapSession.WorldInfo nether2 = new MapSession.WorldInfo("My Nether", "NETHER", 0, 0, 0, 0, 0, null, null);
        MapSession.WorldInfo end = new MapSession.WorldInfo("End", "THE_END", 0, 0, 0, 0, 0, null, null);
        // End is remembered as minecraft:the_nether and keeps it. The other two nether worlds get
        // galmevik: dimensions from their names in lower case with spaces as underscores, such as
        // My Nether giving galmevik:my_nether, so no two worlds share one.
        List<String> dims = MapSession.assignDimensions(List.of(w, nether, nether2, end), Map.of("End", "minecraft:the_nether"))
                .stream().map(MapSession.WorldInfo::dimension).toList();
        assertEquals(List.of("minecraft:overworld", "galmevik:hell", "galmevik:my_nether", "minecraft:the_nether"), dims);
    }
}
