// Stand-in for Fabric API's Screens (Fabric is not served here).
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.List;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;

public final class Screens {
    /** The screen's own, live widget list. */
    public static List<AbstractWidget> getWidgets(Screen screen) {
        return screen.widgets;
    }

    private Screens() {
    }
}
