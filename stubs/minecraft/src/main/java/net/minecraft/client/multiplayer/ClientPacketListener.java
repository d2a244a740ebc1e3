// Stand-in for Minecraft's ClientPacketListener (the game is not served here): the client's connection,
// holding the tab list. Mixin adds the mod's PlayerListAccess when the build weaves the stand-in.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.PropertyMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.client.User;

public class ClientPacketListener {
    private final Map<UUID, PlayerInfo> playerInfoMap = new LinkedHashMap<>();
    private final Set<PlayerInfo> listedPlayers = new LinkedHashSet<>();

    public ClientPacketListener(User user) {
        // Holds only the local user, unlike the game's server-fed list.
        PlayerInfo self = new PlayerInfo(new GameProfile(user.getProfileId(), user.getName(), PropertyMap.EMPTY), false);
        playerInfoMap.put(user.getProfileId(), self);
        listedPlayers.add(self);
    }

    public Set<PlayerInfo> getListedOnlinePlayers() {
        return listedPlayers;
    }
}
