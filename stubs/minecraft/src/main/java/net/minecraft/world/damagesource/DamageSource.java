// Stand-in for Minecraft's DamageSource (the game is not served here).
package net.minecraft.world.damagesource;

public record DamageSource(String type) {
}
