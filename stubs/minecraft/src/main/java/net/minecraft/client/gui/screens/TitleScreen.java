// Stand-in for Minecraft's title screen (the game is not served here).
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.network.chat.Component;

public class TitleScreen extends Screen {
    public TitleScreen() {
        super(Component.translatable("menu.title"));
    }

    @Override
    protected void init() {
        // Only Multiplayer here; Minecraft's title screen also offers Singleplayer and Quit.
        addRenderableWidget(Button.builder(Component.translatable("menu.multiplayer"),
                b -> minecraft.gui.setScreen(new JoinMultiplayerScreen(this))).bounds(width / 2 - 100, height / 4 + 72, 200, 20).build());
    }

    @Override
    public void onClose() {
    }
}
