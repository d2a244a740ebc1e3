// Stand-in for Minecraft's Packet (the game is not served here): the client reads the integrated server's
// state directly, so packets carry nothing.
package net.minecraft.network.protocol;

public interface Packet {
}
