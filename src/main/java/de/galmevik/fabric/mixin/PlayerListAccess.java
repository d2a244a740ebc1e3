/*
 * Accessor mixin on the client ClientPacketListener. It returns its playerInfoMap and
 * listedPlayers fields, so changes made through them affect the listener's tab list state.
 */
package de.galmevik.fabric.mixin;

import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ClientPacketListener.class)
public interface PlayerListAccess {

    @Accessor("playerInfoMap")
    Map<UUID, PlayerInfo> galmevik$playerInfoMap();

    @Accessor("listedPlayers")
    Set<PlayerInfo> galmevik$listedPlayers();

}
