// Stand-in for Minecraft's blocks (the game is not served here): the few that the mod and the stand-in data use.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public final class Blocks {
    public static final Block AIR = register("air", new Block());
    public static final Block STONE = register("stone", new Block());
    public static final Block DIRT = register("dirt", new Block());
    /**
     * Plain Block here, while Minecraft builds grass_block, short_grass, dirt_path and barrier
     * from their own Block subclasses.
     */
    public static final Block GRASS_BLOCK = register("grass_block", new Block());
    public static final Block SHORT_GRASS = register("short_grass", new Block());
    public static final Block DIRT_PATH = register("dirt_path", new Block());
    public static final Block BEDROCK = register("bedrock", new Block());
    public static final Block GOLD_BLOCK = register("gold_block", new Block());
    public static final Block NETHERRACK = register("netherrack", new Block());
    public static final Block END_STONE = register("end_stone", new Block());
    public static final Block BARRIER = register("barrier", new Block());
    public static final Block RED_BED = register("red_bed", new BedBlock());
    public static final Block NOTE_BLOCK = register("note_block", new NoteBlock());
    public static final Block CHEST = register("chest", new ChestBlock());
    public static final Block FURNACE = register("furnace", new FurnaceBlock());
    public static final Block NETHER_PORTAL = register("nether_portal", new NetherPortalBlock());
    public static final Block END_PORTAL = register("end_portal", new EndPortalBlock());

    private static Block register(String id, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, id, block);
    }

    private Blocks() {
    }
}
