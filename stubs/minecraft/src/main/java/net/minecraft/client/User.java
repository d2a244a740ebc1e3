// Stand-in for Minecraft's User (the game is not served here): the player's name and UUID.
package net.minecraft.client;

import java.util.UUID;

public record User(String getName, UUID getProfileId) {
}
