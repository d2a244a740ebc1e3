// Stand-in for Minecraft's BedBlock (the game is not served here).
package net.minecraft.world.level.block;

public class BedBlock extends Block {
}
