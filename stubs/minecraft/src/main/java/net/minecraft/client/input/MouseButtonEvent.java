// Stand-in for Minecraft's MouseButtonEvent (the game is not served here): a click at GUI coordinates.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {
}
