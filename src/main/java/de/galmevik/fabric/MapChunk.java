package de.galmevik.fabric;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One server-sent chunk column: palettized block states, optional biome palette, and the per-block deltas applied on
 * top.
 */
final class MapChunk {
    // Block-state parses cache by state string; AIR is the fallback for anything unparseable.
    private static final Map<String, BlockState> STATES = new ConcurrentHashMap<>();

    // Old block ids → current block ids, so old "minecraft:grass" doesn't parse to air and render as a hole.
    private static final Map<String, String> RENAMED =
            Map.of("minecraft:grass", "minecraft:short_grass", "minecraft:grass_path", "minecraft:dirt_path");
    static final BlockState AIR = Blocks.AIR.defaultBlockState();

    final int cx;
    final int cz;
    final int minY;
    private final int[] sections;
    private final String[] palette;
    private final byte[] data;         // zlib-deflated palette indices, 2 bytes (LE) per block
    private final String[] biomePalette; // null when no biomes were sent
    private final byte[] biomes;
    private long version;
    private final List<Object[]> deltas = new ArrayList<>();            // {localX, y, localZ, stateString}

    private MapChunk(int cx, int cz, long version, int minY, int[] sections, String[] palette, byte[] data,
            String[] biomePalette, byte[] biomes) {
        this.cx = cx;
        this.cz = cz;
        this.version = version;
        this.minY = minY;
        this.sections = sections;
        this.palette = palette;
        this.data = data;
        this.biomePalette = biomePalette;
        this.biomes = biomes;
    }

    static MapChunk fromJson(JSONObject o) throws Exception {
        JSONArray s = o.getJSONArray("sections");
        JSONArray p = o.getJSONArray("palette");

        int[] sections = new int[s.length()];
        for (int i = 0; i < sections.length; i++) {
            sections[i] = s.getInt(i);
        }

        String[] palette = new String[p.length()];
        for (int i = 0; i < palette.length; i++) {
            palette[i] = p.getString(i);
        }

        Object raw = o.get("data");
        // The data arrives either as raw bytes or as a base64 string; any other type fails the
        // cast.
        byte[] data = raw instanceof byte[] b ? b : Base64.getDecoder().decode((String) raw);

        // Biomes are optional; they are read only when both the palette and the base64 grid are present.
        String[] biomePalette = null;
        byte[] biomes = null;
        if (o.has("biomePalette") && o.has("biomes")) {
            JSONArray bp = o.getJSONArray("biomePalette");
            biomePalette = new String[bp.length()];
            for (int i = 0; i < biomePalette.length; i++) {
                biomePalette[i] = bp.getString(i);
            }
            biomes = Base64.getDecoder().decode(o.getString("biomes"));
        }

        return new MapChunk(o.getInt("cx"), o.getInt("cz"), o.getLong("version"), o.getInt("minY"), sections,
                palette, data, biomePalette, biomes);
    }

    /**
     * Same lock as decode, which iterates the delta list.
     */
    synchronized void addDelta(Object[] change) {
        deltas.add(change);
    }

    synchronized long version() {
        return version;
    }

    /**
     * A cheap content hash of the base data. A chunk that already has block edits (its deltas carry state the base
     * data lacks) can't be identified by the base data alone, so it returns 0.
     */
    synchronized int contentHash() {
        if (!deltas.isEmpty()) {
            return 0;
        }
        CRC32 crc = new CRC32();
        crc.update(data);
        for (String p : palette) {
            crc.update(p.getBytes(StandardCharsets.UTF_8));
        }
        for (int s : sections) {
            // CRC32.update(int) takes only the low 8 bits, so only the low byte of each section
            // offset and of minY is hashed.
            crc.update(s);
        }
        crc.update(minY);
        if (biomes != null) {
            crc.update(biomes);
        }
        if (biomePalette != null) {
            for (String p : biomePalette) {
                crc.update(p.getBytes(StandardCharsets.UTF_8));
            }
        }
        int h = (int) crc.getValue();
        return h == 0 ? 1 : h;          // reserve 0 for chunks with deltas
    }

    synchronized void setVersion(long version) {
        this.version = version;
    }

    static long key(int cx, int cz) {
        // cx fills the upper 32 bits and cz the lower 32. The mask stops a negative cz from
        // sign-extending over cx: cx=1, cz=-1 gives 0x00000001FFFFFFFF, but without the mask the
        // result would be -1.
        return (long) cx << 32 | cz & 0xFFFFFFFFL;
    }

    long key() {
        return key(cx, cz);
    }

    static BlockState state(String text) {
        // Unparseable strings cache their fallback too, so each distinct string is parsed once.
        return STATES.computeIfAbsent(text, MapChunk::parse);
    }

    private static BlockState parse(String text) {
        int bracket = text.indexOf('[');
        String id = bracket < 0 ? text : text.substring(0, bracket);
        String renamed = RENAMED.get(id);
        if (renamed != null) {
            // The property suffix survives the rename: "minecraft:grass[snowy=true]" becomes
            // "minecraft:short_grass[snowy=true]".
            text = renamed + (bracket < 0 ? "" : text.substring(bracket));
        }
        try {
            return BlockStateParser.parseForBlock(BuiltInRegistries.BLOCK, text, false).blockState();
        } catch (Exception e) {
            // Fall back to the block's default state (properties are lost, but the block still shows).
            Identifier key = Identifier.tryParse(renamed != null ? renamed : id);
            // tryParse yields null for a malformed id, which ends in AIR.
            Block block = key == null ? null : BuiltInRegistries.BLOCK.getOptional(key).orElse(null);
            return block == null ? AIR : block.defaultBlockState();
        }
    }

    record Decoded(
            Map<Integer, BlockState[]> sections,
            Map<Integer, Holder<Biome>[]> biomes,
            // Per-section structural hash of the block states, for sections that aren't all air.
            Map<Integer, Integer> hashes) {
        // An empty decode result.
        static final Decoded BARRIER = new Decoded(Map.of(), Map.of(), Map.of());

        BlockState at(int sectionY, int index) {
            BlockState[] s = sections.get(sectionY);
            // Decoded keeps only non-air sections, so an absent section reads as air.
            return s == null ? AIR : s[index];
        }
    }

    /**
     * Inflates this chunk's palette indices, rebuilds per-section states (applying deltas), and decodes the biome grid
     * (empty when no biomes were sent or no lookup is given).
     */
    synchronized Decoded decode(HolderLookup<Biome> biomeLookup) throws DataFormatException {
        // A 16x16x16 section has 4096 blocks at 2 bytes each. 24 sections need 196,608 inflated
        // bytes.
        int count = sections.length * 4096;
        byte[] raw = new byte[count * 2];
        Inflater inflater = new Inflater();
        try {
            inflater.setInput(data);
            int n = 0;
            while (n < raw.length && !inflater.finished()) {
                int r = inflater.inflate(raw, n, raw.length - n);
                // A zero-byte inflate that needs more input or a dictionary can never make
                // progress. Breaking here keeps truncated or dictionary-compressed data from
                // looping forever.
                if (r == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                n += r;
            }
            // Every section needs exactly 4096 two-byte indices. Stopping short of that (or at
            // zlib end early) would leave the missing blocks as index 0, so it fails instead.
            if (n != raw.length) {
                throw new DataFormatException("chunk data too short");
            }
        } finally {
            inflater.end();
        }

        BlockState[] states = new BlockState[palette.length];
        for (int i = 0; i < palette.length; i++) {
            states[i] = state(palette[i]);
        }

        // floorDiv rounds negative heights down, so minY=-64 gives section -4. The section values
        // are offsets from this base: offset 0 is section -4.
        int baseSection = Math.floorDiv(minY, 16);

        Map<Integer, BlockState[]> out = new HashMap<>();
        for (int s = 0; s < sections.length; s++) {
            BlockState[] sec = new BlockState[4096];
            int off = s * 4096 * 2;
            for (int i = 0; i < 4096; i++) {
                // Little-endian 16-bit palette index: bytes 0x05, 0x01 give 5 | 1<<8 = 261.
                int idx = (raw[off + i * 2] & 0xFF) | ((raw[off + i * 2 + 1] & 0xFF) << 8);
                // An index past the palette becomes AIR rather than throwing.
                sec[i] = idx < states.length ? states[idx] : AIR;
            }
            out.put(baseSection + sections[s], sec);
        }

        for (Object[] d : deltas) {
            int lx = (int) d[0];
            int y = (int) d[1];
            int lz = (int) d[2];
            // floorDiv and the mask below keep negative y in the right section. y=-1 is section
            // -1, row 15.
            int sy = Math.floorDiv(y, 16);
            // A delta in a section the server never sent starts from an all-air section.
            BlockState[] sec = out.computeIfAbsent(sy, k -> {
                BlockState[] fresh = new BlockState[4096];
                Arrays.fill(fresh, AIR);
                return fresh;
            });
            // Index order is y, then z, then x: lx=1, y=2, lz=3 gives (2*16+3)*16+1 = 561.
            int index = ((y & 15) * 16 + lz) * 16 + lx;
            sec[index] = state((String) d[3]);
        }

        Map<Integer, Holder<Biome>[]> biomeOut = new HashMap<>();
        if (biomePalette != null && biomes != null && biomeLookup != null) {
            @SuppressWarnings("unchecked")
            Holder<Biome>[] holders = new Holder[biomePalette.length];
            for (int i = 0; i < holders.length; i++) {
                Identifier id = Identifier.tryParse(biomePalette[i]);
                holders[i] = id == null ? null
                        : biomeLookup.get(ResourceKey.create(Registries.BIOME, id)).orElse(null);
            }
            // Only sections with a full 64-cell slice in the biome grid are decoded. A short grid
            // leaves the later sections without biomes.
            for (int s = 0; s < sections.length && (s + 1) * 64 <= biomes.length; s++) {
                @SuppressWarnings("unchecked")
                Holder<Biome>[] cells = new Holder[64];
                for (int i = 0; i < 64; i++) {
                    int idx = biomes[s * 64 + i] & 0xFF;
                    // A biome index past the palette, or an id the lookup doesn't know, leaves a
                    // null cell.
                    cells[i] = idx < holders.length ? holders[idx] : null;
                }
                biomeOut.put(baseSection + sections[s], cells);
            }
        }

        Map<Integer, Integer> hashes = new HashMap<>();
        for (Map.Entry<Integer, BlockState[]> e : out.entrySet()) {
            int h = 1;
            boolean air = true;
            for (BlockState st : e.getValue()) {
                // Identity hashes are only consistent within one run, so these hashes mustn't be
                // persisted.
                h = 31 * h + System.identityHashCode(st);
                air &= st.isAir();
            }
            if (!air) {
                hashes.put(e.getKey(), h);
            }
        }

        // Drop the all-air sections; the remaining sections keep their hash.
        out.keySet().retainAll(hashes.keySet());
        return new Decoded(out, biomeOut, hashes);
    }

}
