// Stand-in for Fabric API's screen events (Fabric is not served here): AFTER_INIT for every screen, and
// per-screen events that each init of the screen starts afresh.
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

public final class ScreenEvents {
    public static final Event<AfterInit> AFTER_INIT = new Event<>(l -> (mc, screen, w, h) ->
            l.forEach(c -> c.afterInit(mc, screen, w, h)));

    public static Event<AfterExtract> afterExtract(Screen screen) {
        return screen.afterExtractEvent;
    }

    public static Event<AfterExtract> newAfterExtract() {
        return new Event<>(l -> (s, g, x, y, d) -> l.forEach(c -> c.afterExtract(s, g, x, y, d)));
    }

    public interface AfterInit {
        void afterInit(Minecraft client, Screen screen, int scaledWidth, int scaledHeight);
    }

    public interface AfterExtract {
        void afterExtract(Screen screen, GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickDelta);
    }

    private ScreenEvents() {
    }
}
