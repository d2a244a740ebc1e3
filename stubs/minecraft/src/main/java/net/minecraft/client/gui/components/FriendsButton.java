// Stand-in for Minecraft's FriendsButton (the game is not served here): the pause menu's friends icon.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class FriendsButton extends Button {
    public FriendsButton(int x, int y, int width, int height) {
        super(x, y, width, height, Component.translatable("menu.friends"), b -> { });
    }
}
