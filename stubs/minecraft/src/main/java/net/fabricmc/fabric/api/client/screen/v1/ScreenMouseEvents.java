// Stand-in for Fabric API's screen mouse events (Fabric is not served here): a click reaches the screen
// only when every listener allows it.
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;

public final class ScreenMouseEvents {
    public static Event<AllowMouseClick> allowMouseClick(Screen screen) {
        return screen.allowMouseClickEvent;
    }

    public static Event<AllowMouseClick> newAllowMouseClick() {
        return new Event<>(l -> (s, click) -> l.stream().allMatch(c -> c.allowMouseClick(s, click)));
    }

    public interface AllowMouseClick {
        boolean allowMouseClick(Screen screen, MouseButtonEvent click);
    }

    private ScreenMouseEvents() {
    }
}
