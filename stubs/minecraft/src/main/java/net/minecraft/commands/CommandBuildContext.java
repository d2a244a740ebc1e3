// Stand-in for Minecraft's CommandBuildContext (the game is not served here): the client commands need
// no registry lookups.
package net.minecraft.commands;

public final class CommandBuildContext {
}
