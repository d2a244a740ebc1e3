// Stand-in for Minecraft's Gui (the game is not served here): the current screen, chat and overlay
// message, which the text window prints.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;

public class Gui {
    /**
     * The GUI size is fixed here; in the game it follows the window and the GUI scale.
     */
    public static final int WIDTH = 427;
    public static final int HEIGHT = 240;
    private final Minecraft minecraft;
    private Screen screen;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Screen screen() {
        return screen;
    }

    /** Shows the screen; none outside a world means the title screen. */
    public void setScreen(Screen next) {
        if (next == null && minecraft.level == null) {
            next = new TitleScreen();
        }
        if (screen != null) {
            screen.removed();
        }
        screen = next;
        if (next != null) {
            next.init(minecraft, WIDTH, HEIGHT);
        }
    }

    public void addChatMessage(Component message) {
        System.out.println("[chat] " + message.getString());
    }

    public void setOverlayMessage(Component message) {
        System.out.println("[overlay] " + message.getString());
    }
}
