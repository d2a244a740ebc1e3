// Stand-in for Minecraft's Screen (the game is not served here): holds its widgets; gets the game and
// font when it is made, as a screen may hand the game work before it is shown, and its size when it is
// shown. Its per-screen Fabric events start afresh each time it is shown.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    public Minecraft minecraft;
    public Font font;
    public int width;
    public int height;
    public final List<AbstractWidget> widgets = new ArrayList<>();
    public Event<ScreenEvents.AfterExtract> afterExtractEvent = ScreenEvents.newAfterExtract();
    public Event<ScreenMouseEvents.AllowMouseClick> allowMouseClickEvent = ScreenMouseEvents.newAllowMouseClick();
    private AbstractWidget focused;

    protected Screen(Component title) {
        this.title = title;
        this.minecraft = Minecraft.getInstance();
        this.font = minecraft.font;
    }

    public Component getTitle() {
        return title;
    }

    public final void init(Minecraft minecraft, int width, int height) {
        this.width = width;
        this.height = height;
        afterExtractEvent = ScreenEvents.newAfterExtract();
        allowMouseClickEvent = ScreenMouseEvents.newAllowMouseClick();
        widgets.clear();
        focused = null;
        init();
        ScreenEvents.AFTER_INIT.invoker().afterInit(minecraft, this, width, height);
    }

    protected void init() {
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    protected void rebuildWidgets() {
        widgets.clear();
        focused = null;
        init();
    }

    protected void setInitialFocus(AbstractWidget widget) {
        focused = widget;
    }

    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        for (AbstractWidget w : List.copyOf(widgets)) {
            w.extractRenderState(g, mouseX, mouseY, delta);
        }
    }

    /** The first widget under the click handles it; a text box clicked takes the focus. */
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only a text box takes the focus here; the game focuses any clicked child and starts
        // dragging on the left button.
        for (AbstractWidget w : List.copyOf(widgets)) {
            if (w.mouseClicked(event, doubleClick)) {
                if (w instanceof EditBox) {
                    focused = w;
                }
                return true;
            }
        }
        return false;
    }

    /** Typing goes to the focused text box. */
    public void charTyped(String text) {
        if (focused instanceof EditBox box) {
            box.insertText(text);
        }
    }

    public void onClose() {
        minecraft.gui.setScreen(null);
    }

    public void removed() {
    }
}
