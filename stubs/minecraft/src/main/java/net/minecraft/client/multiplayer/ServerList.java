// Stand-in for Minecraft's ServerList (the game is not served here): the saved servers; the stand-in has none.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;

public class ServerList {
    public ServerList(Minecraft minecraft) {
    }
}
