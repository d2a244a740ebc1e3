// Stand-in for Minecraft's ObjectSelectionList (the game is not served here): rows of entries, one selected.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class ObjectSelectionList<E extends ObjectSelectionList.Entry<E>> extends AbstractWidget {
    private final int itemHeight;
    private final List<E> entries = new ArrayList<>();
    private E selected;

    protected ObjectSelectionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
        super(0, y, width, height, Component.literal("list"));
        this.itemHeight = itemHeight;
    }

    protected void addEntry(E entry) {
        entries.add(entry);
    }

    public E getSelected() {
        return selected;
    }

    public void setSelected(E entry) {
        selected = entry;
    }

    public int getRowWidth() {
        return 220;
    }

    /**
     * Rows are placed with no scrolling, so a row's top is the list's top plus 4 plus index times
     * item height (list at y 32, item height 20, row 2: 32 + 4 + 40 = 76); Minecraft's list also
     * subtracts its scroll amount.
     */
    private void layOut(int i, E e) {
        e.contentX = getX() + width / 2 - getRowWidth() / 2;
        e.contentY = getY() + 4 + i * itemHeight;
        e.contentRight = e.contentX + getRowWidth();
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (int i = 0; i < entries.size(); i++) {
            E e = entries.get(i);
            layOut(i, e);
            if (event.x() >= e.contentX && event.x() < e.contentRight && event.y() >= e.contentY
                    && event.y() < e.contentY + itemHeight) {
                return e.mouseClicked(event, doubleClick);
            }
        }
        return false;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        for (int i = 0; i < entries.size(); i++) {
            E e = entries.get(i);
            layOut(i, e);
            g.lines.add("row " + i + " " + e.contentX + " " + e.contentY + (e == selected ? " selected" : ""));
            e.extractContent(g, mouseX, mouseY, false, delta);
        }
    }

    public abstract static class Entry<E extends Entry<E>> {
        int contentX;
        int contentY;
        int contentRight;

        public abstract Component getNarration();

        public abstract void extractContent(GuiGraphicsExtractor g, int mouseX, int mouseY, boolean hovered, float delta);

        public int getContentX() {
            return contentX;
        }

        public int getContentY() {
            return contentY;
        }

        public int getContentRight() {
            return contentRight;
        }

        public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
            return false;
        }
    }
}
