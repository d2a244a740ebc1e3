/*
 * Opens a MapSession for the chosen map once a gateway token has been fetched, then offers the
 * session's worlds as buttons. If the session fails or has no selectable worlds, locally saved
 * worlds are offered for offline entry instead. The session reports every change, and the screen
 * then either enters a lone world directly or rebuilds its widgets. Entering hands the session to
 * MapWorld, and the entering flag stops removed from closing a session that is now in use.
 */
package de.galmevik.fabric;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Verbindet zur Map und lässt eine ihrer Welten wählen; ohne wählbare Welten
 * werden lokal gespeicherte Welten angeboten.
 */
final class JoinMapScreen extends Screen {
    private final GalmeVikScreen parent;
    private final Api.MapInfo map;
    private MapSession session;
    private boolean entering;

    JoinMapScreen(GalmeVikScreen parent, Api.MapInfo map) {
        super(Component.translatable("galmevik.join.title", map.name()));
        this.parent = parent;
        this.map = map;

        // A failed token fetch turns into null, so the session starts without a token, just as it
        // does when the player is not logged in.
        Api.gatewayToken()
                .exceptionally(e -> null)
                .thenAccept(token -> Minecraft.getInstance().execute(() -> {
                    // Nothing is started if the player already cancelled or entered a world before
                    // the token arrived.
                    if (entering || minecraft.gui.screen() != this) return;
                    session = MapSession.start(map, token, s -> {
                        // Changes are acted on only while this session is the screen's own and the
                        // screen is still shown.
                        if (s == session && minecraft.gui.screen() == this) changed();
                    });
                }));
    }

    private void changed() {
        List<MapSession.WorldInfo> worlds = session.worlds();
        // With exactly one world and no restriction, the picker is skipped and that world is
        // entered at once.
        if (worlds != null && worlds.size() == 1 && !session.restricted()) {
            enter(worlds.get(0), false);
        } else {
            rebuildWidgets();
        }
    }

    @Override
    protected void init() {
        // While the token is still being fetched there is no session, so only the cancel button is
        // built.
        var worlds = session == null ? null : session.worlds();
        int y = height / 4 + 24;
        if (worlds != null && !session.restricted() && !worlds.isEmpty()) {
            for (var w : worlds) {
                // Buttons stop once y passes height - 60, which keeps them clear of the cancel
                // button. At height 240 they sit at y 84, 108, 132, 156 and 180, and a sixth world
                // would be left out.
                if (y > height - 60) break;
                Component label = Component.literal(w.name() + "  ")
                        .append(Component.translatable("galmevik.environment." + w.environment()));
                addRenderableWidget(Button.builder(label, b -> enter(w, false))
                        .bounds(width / 2 - 100, y, 200, 20).build());
                y += 24;
            }
        } else if (session != null && (session.error() != null || worlds != null)) {
            // Fehler oder keine wählbaren Welten: lokal gespeicherte Welten anbieten.
            for (var w : MapWorld.savedWorlds(map.id())) {
                if (y > height - 60) break;
                Component label = Component.translatable("galmevik.join.offline", w.name());
                addRenderableWidget(Button.builder(label, b -> enter(w, true))
                        .bounds(width / 2 - 100, y, 200, 20).build());
                y += 24;
            }
        }
        addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), b -> onClose())
                .bounds(width / 2 - 100, height - 36, 200, 20).build());
    }

    private void enter(MapSession.WorldInfo w, boolean offline) {
        entering = true;
        // The world is selected before MapWorld.enter receives the session.
        session.selectWorld(w, offline);
        MapWorld.enter(session, parent);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        g.centeredText(font, title, width / 2, 20, 0xFFFFFFFF);
        Component status;
        // Status precedence: still connecting, then error, then restricted, then no worlds,
        // otherwise the prompt to pick one.
        if (session == null || (session.worlds() == null && session.error() == null)) {
            status = Component.translatable("galmevik.join.connecting");
        } else if (session.error() != null) {
            // The session's error string becomes part of the translation key.
            status = Component.translatable("galmevik.join.error." + session.error());
        } else if (session.restricted()) {
            status = Component.translatable("galmevik.join.restricted");
        } else if (session.worlds().isEmpty()) {
            status = Component.translatable("galmevik.join.noworlds");
        } else {
            status = Component.translatable("galmevik.join.pick");
        }
        g.centeredText(font, status, width / 2, height / 4,
                session != null && session.error() != null ? 0xFFFF5555 : 0xFFA0A0A0);
    }

    @Override
    public void removed() {
        // Once a world has been entered the session belongs to MapWorld and must stay open.
        if (!entering && session != null) session.close();
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }
}
