// Stand-in for Fabric API's PacketSender (Fabric is not served here): nothing is sent between client and server.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
