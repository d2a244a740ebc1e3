// Stand-in for Minecraft's NetherPortalBlock (the game is not served here).
package net.minecraft.world.level.block;

public class NetherPortalBlock extends Block implements Portal {
}
