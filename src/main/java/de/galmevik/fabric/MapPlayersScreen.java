/*
 * Screen that lists the players of the current map session and lets the user teleport to one or
 * follow them. The constructor requests the list from the session, and `init` builds the list
 * widget and three buttons from whatever has arrived. Selecting an entry enables the teleport and
 * follow buttons, and `go` hands the chosen entry to `MapTravel.teleportToPlayer` on the server
 * thread, then closes the screen.
 */
package de.galmevik.fabric;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

final class MapPlayersScreen extends Screen {
    private final Screen parent;
    /**
     * Null while the list is still loading, empty when there is no session; the render step shows
     * different text for each.
     */
    private List<String[]> players;
    private PlayerList list;
    private Button teleport;
    private Button follow;

    MapPlayersScreen(Screen parent) {
        super(Component.translatable("galmevik.players.title"));
        this.parent = parent;
        MapSession s = MapSession.current();
        // The callback stores the list and rebuilds only once `width` is set, meaning `init` has
        // already run; otherwise the coming `init` picks the list up.
        if (s == null) {
            players = List.of();
        } else {
            // Die Liste kommt später; ist der Screen schon aufgebaut, wird er neu aufgebaut
            s.listPlayers(p -> { players = p; if (width > 0) rebuildWidgets(); });
        }
    }

    @Override
    protected void init() {
        // `rebuildWidgets` reruns this, so the list and buttons are created anew each time, and
        // any selection starts empty.
        list = addRenderableWidget(new PlayerList());
        if (players != null) {
            for (String[] p : players) {
                list.add(new PlayerEntry(p));
            }
        }
        int w = 100;
        // Three 100-wide buttons with two 4-pixel gaps span 308 pixels, centred: at width 400, the
        // first starts at 46.
        int x = width / 2 - (w * 3 + 8) / 2;
        int y = height - 28;
        teleport = addRenderableWidget(Button.builder(Component.translatable("galmevik.players.teleport"),
                b -> go(false)).bounds(x, y, w, 20).build());
        follow = addRenderableWidget(Button.builder(Component.translatable("galmevik.players.follow"),
                b -> go(true)).bounds(x + w + 4, y, w, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.back"), b -> onClose())
                .bounds(x + 2 * (w + 4), y, w, 20).build());
        // Leaves both actions disabled until an entry is selected.
        updateButtons();
    }

    private void updateButtons() {
        // Also guards the case where this runs before the list exists.
        boolean selected = list != null && list.getSelected() != null;
        teleport.active = selected;
        follow.active = selected;
    }

    // Teleport bzw. Folgen läuft auf dem Server-Thread
    private void go(boolean followPlayer) {
        PlayerEntry e = list.getSelected();
        MapSession s = MapSession.current();
        MinecraftServer server = s == null ? null : s.server();
        // Does nothing without a selection, a server or a client player, so the screen stays open.
        if (e == null || server == null || minecraft.player == null) {
            return;
        }
        // The UUID is read on the client thread, and the server-side player is looked up again on
        // the server thread, where it may have left.
        UUID id = minecraft.player.getUUID();
        server.execute(() -> {
            ServerPlayer p = server.getPlayerList().getPlayer(id);
            if (p != null) MapTravel.teleportToPlayer(s, p, e.player[0], e.player[2], followPlayer);
        });
        // Closes at once, without waiting for the server task to run.
        minecraft.gui.setScreen(null);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        super.extractRenderState(g, mouseX, mouseY, delta);
        g.centeredText(font, title, width / 2, 14, -1);
        if (players == null) {
            g.centeredText(font, Component.translatable("galmevik.loading"), width / 2, height / 2, 0xFFA0A0A0);
        } else if (players.isEmpty()) {
            g.centeredText(font, Component.translatable("galmevik.players.none"), width / 2, height / 2, 0xFFA0A0A0);
        }
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }

    private final class PlayerList extends ObjectSelectionList<PlayerEntry> {
        PlayerList() {
            // Full screen width, with the top at 32 and 70 pixels kept free for the title and
            // buttons; each entry is 24 pixels high.
            super(MapPlayersScreen.this.minecraft, MapPlayersScreen.this.width, MapPlayersScreen.this.height - 70,
                    32, 24);
        }

        void add(PlayerEntry e) {
            addEntry(e);
        }

        @Override
        public void setSelected(PlayerEntry e) {
            // Overridden so that every selection change, by click or keyboard, re-evaluates the
            // buttons.
            super.setSelected(e);
            updateButtons();
        }
    }

    private final class PlayerEntry extends ObjectSelectionList.Entry<PlayerEntry> {
        final String[] player; // [1] = Name, [2] = Welt

        PlayerEntry(String[] player) {
            this.player = player;
        }

        @Override
        public Component getNarration() {
            return Component.literal(player[1]);
        }

        @Override
        public void extractContent(GuiGraphicsExtractor g, int mouseX, int mouseY, boolean hovered, float delta) {
            g.text(font, player[1], getContentX() + 4, getContentY() + 6, 0xFFFFFFFF);
            Component world = Component.literal(player[2]).withStyle(ChatFormatting.GRAY);
            // The world name is right-aligned with a 4-pixel margin by measuring its text width.
            g.text(font, world, getContentRight() - font.width(world) - 4, getContentY() + 6, 0xFFFFFFFF);
        }

        @Override
        public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
            // A single click selects; a double click teleports at once without following.
            list.setSelected(this);
            if (doubleClick) {
                go(false);
            }
            return true;
        }
    }
}
