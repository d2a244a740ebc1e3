// Stand-in for Minecraft's PlayerAdvancements (the game is not served here): the target of the mod's
// progress mixin; the stand-in awards no advancements.
package net.minecraft.server;

public class PlayerAdvancements {
}
