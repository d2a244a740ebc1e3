// Stand-in for Minecraft's pause screen (the game is not served here): back to game, the friends icon and
// player reporting.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.FriendsButton;
import net.minecraft.network.chat.Component;

public class PauseScreen extends Screen {
    public PauseScreen() {
        super(Component.translatable("menu.game"));
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(Component.translatable("menu.returnToGame"), b -> onClose())
                .bounds(width / 2 - 102, height / 4 + 24, 204, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("menu.playerReporting"), b -> { })
                .bounds(width / 2 - 102, height / 4 + 48, 180, 20).build());
        addRenderableWidget(new FriendsButton(width / 2 + 82, height / 4 + 48, 20, 20));
    }
}
