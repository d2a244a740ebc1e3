// Stand-in for Fabric API's client command source (Fabric is not served here): errors go to the chat.
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class FabricClientCommandSource {
    public void sendError(Component message) {
        Minecraft.getInstance().gui.addChatMessage(message);
    }
}
