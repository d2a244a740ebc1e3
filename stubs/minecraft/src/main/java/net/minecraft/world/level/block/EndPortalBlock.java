// Stand-in for Minecraft's EndPortalBlock (the game is not served here).
package net.minecraft.world.level.block;

public class EndPortalBlock extends Block implements Portal {
}
