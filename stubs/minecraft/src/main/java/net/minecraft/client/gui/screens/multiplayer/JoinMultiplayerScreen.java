// Stand-in for Minecraft's multiplayer screen (the game is not served here): its title, the saved server
// list and Back.
package net.minecraft.client.gui.screens.multiplayer;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ServerList;
import net.minecraft.network.chat.Component;

public class JoinMultiplayerScreen extends Screen {
    private final Screen parent;
    private ServerList servers;

    public JoinMultiplayerScreen(Screen parent) {
        super(Component.translatable("multiplayer.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        servers = new ServerList(minecraft);
        addRenderableWidget(new StringWidget(width / 2 - 100, 8, 200, 9, title));
        // Only Back is added; Minecraft's screen also has Join Server, Direct Connection, Add,
        // Edit, Delete and Refresh.
        addRenderableWidget(Button.builder(Component.translatable("gui.back"), b -> onClose())
                .bounds(width / 2 - 100, height - 30, 200, 20).build());
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }
}
