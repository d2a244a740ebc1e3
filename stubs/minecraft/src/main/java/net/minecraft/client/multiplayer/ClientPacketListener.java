// Stand-in for Minecraft's ClientPacketListener (the game is not served here): the client's connection,
// holding the tab list. It implements the mod's PlayerListAccess, as Mixin makes the real class do.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.PropertyMap;
import de.galmevik.fabric.mixin.PlayerListAccess;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.client.User;

public class ClientPacketListener implements PlayerListAccess {
    private final Map<UUID, PlayerInfo> playerInfoMap = new LinkedHashMap<>();
    private final Set<PlayerInfo> listedPlayers = new LinkedHashSet<>();

    public ClientPacketListener(User user) {
        PlayerInfo self = new PlayerInfo(new GameProfile(user.getProfileId(), user.getName(), PropertyMap.EMPTY), false);
        playerInfoMap.put(user.getProfileId(), self);
        listedPlayers.add(self);
    }

    public Set<PlayerInfo> getListedOnlinePlayers() {
        return listedPlayers;
    }

    @Override
    public Map<UUID, PlayerInfo> galmevik$playerInfoMap() {
        return playerInfoMap;
    }

    @Override
    public Set<PlayerInfo> galmevik$listedPlayers() {
        return listedPlayers;
    }
}
