// Stand-in for Minecraft's StructureTemplateManager (the game is not served here): no structures.
package net.minecraft.world.level.levelgen.structure.templatesystem;

public final class StructureTemplateManager {
}
