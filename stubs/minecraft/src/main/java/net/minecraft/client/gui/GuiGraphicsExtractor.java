// Stand-in for Minecraft's GuiGraphicsExtractor (the game is not served here): collects what a screen or
// HUD draws as lines of text for the text window.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;

public class GuiGraphicsExtractor {
    public final List<String> lines = new ArrayList<>();

    public int guiHeight() {
        return Gui.HEIGHT;
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        lines.add("text " + x + " " + y + " " + text);
    }

    public void text(Font font, String text, int x, int y, int color) {
        text(font, text, x, y, color, true);
    }

    public void text(Font font, Component text, int x, int y, int color) {
        text(font, text.getString(), x, y, color, true);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color);
    }

    /**
     * Records nothing here, unlike the game, which fills the rectangle with the colour.
     */
    public void fill(int x0, int y0, int x1, int y1, int color) {
    }

    /** What a widget draws: its label, bounds and state. */
    public void widget(String label, int x, int y, int w, int h, boolean active, boolean visible) {
        lines.add("widget \"" + label + "\" " + x + " " + y + " " + w + " " + h + (active ? "" : " inactive") + (visible ? "" : " hidden"));
    }
}
