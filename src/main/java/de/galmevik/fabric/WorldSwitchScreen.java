/*
 * Lists the worlds of the current map session as buttons and switches the player to the chosen
 * one. A click closes the screen and hands the switch to the integrated server thread, where the
 * player is looked up again by UUID before MapTravel.switchWorld runs.
 */
package de.galmevik.fabric;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Welt wechseln: eine Karte, mehrere Welten, zwischen denen man hier wählt.
 */
final class WorldSwitchScreen extends Screen {
	private final Screen parent;

	WorldSwitchScreen(Screen parent) {
		super(Component.translatable("galmevik.worlds.title"));
		this.parent = parent;
	}

	@Override
	protected void init() {
		MapSession s = MapSession.current();
		// Ohne Liste aus der Sitzung gelten die lokal gespeicherten Welten.
		List<MapSession.WorldInfo> worlds = s == null ? List.of()
				: s.worlds() != null ? s.worlds() : MapWorld.savedWorlds(s.map.id());

		int y = 40;
		for (MapSession.WorldInfo w : worlds) {
			// Stops before the back button area; e.g. height 240 allows rows at y 40 to 160, six
			// buttons.
			if (y > height - 60) {
				break; // Damit der "zurueck"-Knopf bleibt
			}
			Component label = Component.literal(w.name() + "  ")
					.append(Component.translatable("galmevik.environment." + w.environment()));
			Button b = addRenderableWidget(Button.builder(label, btn -> {
						switchTo(w);
						minecraft.gui.setScreen(null);
					})
					.bounds(width / 2 - 100, y, 200, 20).build());
			// Die Welt, in der man schon steht, braucht keinen Knopf.
			b.active = s.world() == null || !s.world().name().equals(w.name());
			y += 24;
		}

		addRenderableWidget(Button.builder(Component.translatable("gui.back"), b -> onClose())
				.bounds(width / 2 - 100, height - 28, 200, 20).build());
	}

	/** Der Wechsel selbst läuft auf dem Server-Thread. */
	static void switchTo(MapSession.WorldInfo w) {
		MapSession s = MapSession.current();
		MinecraftServer server = s == null ? null : s.server();
		Minecraft mc = Minecraft.getInstance();
		// Does nothing when the session has no server or no local player exists.
		if (server == null || mc.player == null) {
			return;
		}
		UUID id = mc.player.getUUID();
		server.execute(() -> {
			// The player is looked up on the server thread by UUID because the switch acts on the
			// server-side player object.
			ServerPlayer p = server.getPlayerList().getPlayer(id);
			if (p != null) {
				MapTravel.switchWorld(s, p, w);
			}
		});
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
		super.extractRenderState(g, mouseX, mouseY, delta);
		g.centeredText(font, title, width / 2, 16, 0xFFFFFFFF);
	}

	@Override
	public void onClose() {
		minecraft.gui.setScreen(parent);
	}
}
