/*
 * Shows the map overview: access tabs (owner, viewer, co-owner, public, plus admin for admins), a
 * device-code login whenever a non-public tab is open without a token, and a selectable map list
 * with actions. Each Api request finishes on the client thread via minecraft.execute, updates
 * fields and then calls changed(), which rebuilds every widget through init() while this screen is
 * shown. loginGen is bumped by a new login, cancel, logout and closing, and mapsGen by each
 * refresh and logout; callbacks holding an older value drop their result. Public rows come from
 * the locally saved list, filled in from per-map card answers kept in cards, with 404 answers kept
 * in gone.
 */
package de.galmevik.fabric;

import com.mojang.blaze3d.Blaze3D;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Die Karten-Übersicht: die eigenen Karten als Tabs, login, und die offentlichen
 * Karten, die der Spieler selbst eingetragen hat.
 */
public class GalmeVikScreen extends Screen {
	private static final int WHITE = 0xFFFFFFFF;
	private static final int GRAY = 0xFFA0A0A0;
	private static final int RED = 0xFFFF5555;

	static final String PUBLIC = "public";
	static final String ADMIN = "admin";

	/**
	 * Each row pairs the access value compared against MapInfo.access() with a translation key;
	 * init passes the tab's map count as that key's argument.
	 */
	private static final String[][] TABS = {
		{"owner", "galmevik.access.owner"},
		{"viewer", "galmevik.access.viewer"},
		{"co-owner", "galmevik.access.coowner"},
		{PUBLIC, "galmevik.access.public"},
	};
	// Nur für Admins sichtbar, wird hinten angehängt.
	private static final String[] ADMIN_TAB = {ADMIN, "galmevik.access.admin"};

	private static final int HEADER = 58;
	private static final int FOOTER = 28;

	private final Screen parent;
	/**
	 * Starts on owner when a token exists, otherwise on public, the one tab that needs no login.
	 */
	private String access = Api.loggedIn() ? "owner" : PUBLIC;
	private List<Api.MapInfo> maps;
	private final Map<String, Api.MapInfo> cards = new HashMap<>();
	/**
	 * Ids whose card request answered 404; only key presence is checked, and a later successful
	 * card removes the key again.
	 */
	private final Map<String, Boolean> gone = new HashMap<>();
	private Api.Device device;
	private Component message;
	private boolean starting;
	private boolean loading;
	/**
	 * Async callbacks capture these counters when they start and ignore their result once the
	 * field has moved on.
	 */
	private int loginGen;
	private int mapsGen;

	private MapList list;
	/**
	 * Buttons that need a selected row; updateSelection relies on index 0 being enter and index 1
	 * being open.
	 */
	private final List<Button> needsSelection = new ArrayList<>();

	public GalmeVikScreen(Screen parent) {
		super(Component.translatable("galmevik.title"));
		this.parent = parent;
		// Loads start right away; changed() only rebuilds once this screen is the current one.
		refresh();
	}

	/** Alle Tabs außer public brauchen einen Login. */
	private boolean accountTab() {
		return !access.equals(PUBLIC);
	}

	@Override
	protected void init() {
		// init runs again on every rebuild, so old button references are dropped before new ones
		// are added.
		needsSelection.clear();

		for (AbstractWidget tab : GalmeVikClient.tabs(width, true, parent)) {
			addRenderableWidget(tab);
		}

		// Der Admin-Tab nur für Admins; wer ihn nicht hat, landet bei "owner".
		List<String[]> tabs = new ArrayList<>(List.of(TABS));
		if (Api.admin()) {
			tabs.add(ADMIN_TAB);
		} else if (access.equals(ADMIN)) {
			access = "owner";
		}
		int tn = tabs.size();
		// Tab width is capped at 110 with 4-pixel gaps and the row is centred; e.g. width 480 with
		// 5 tabs gives w = 460 / 5 - 4 = 88 and x = 240 - (440 + 16) / 2 = 12.
		int w = Math.min(110, (width - 20) / tn - 4);
		int x = width / 2 - (tn * w + (tn - 1) * 4) / 2;
		for (String[] t : tabs) {
			Button b = addRenderableWidget(Button.builder(
					Component.translatable(t[1], count(t[0])),
					btn -> {
						access = t[0];
						rebuildWidgets();
					}).bounds(x, 32, w, 20).build());
			// The tab of the current access is disabled, which marks it as selected.
			b.active = !access.equals(t[0]);
			x += w + 4;
		}

		// Zwei Reihen am Ende: oben die Aktionen für die gewählte Karte,
		// darunter die allgemeinen.
		int rowA = this.height - FOOTER - 24;
		int rowB = this.height - FOOTER;

		// The login area replaces the list: a single login button until a device code exists, then
		// buttons to open the verification page or cancel.
		if (accountTab() && !Api.loggedIn()) {
			if (device == null) {
				this.<Button>addRenderableWidget(Button.builder(
						Component.translatable("galmevik.login"),
						b -> startLogin()).bounds(width / 2 - 100, height / 2 + 10, 200, 20).build()
				).active = !starting;
			} else {
				addRenderableWidget(Button.builder(
						Component.translatable("galmevik.login.open"),
						b -> openUri(device.verificationUriComplete()))
						.bounds(width / 2 - 100, height / 2 + 30, 200, 20).build());
				addRenderableWidget(Button.builder(
						Component.translatable("gui.cancel"),
						b -> cancelLogin()).bounds(width / 2 - 100, height / 2 + 54, 200, 20).build());
			}
		} else {
			// List height leaves HEADER at the top and 60 pixels below for the two button rows.
			list = addRenderableWidget(new MapList(this, this.height - HEADER - 60, HEADER));
			for (Api.MapInfo m : visibleMaps()) {
				list.add(new MapEntry(m));
			}

			boolean pub = access.equals(PUBLIC);
			int bw = pub ? 100 : 150;
			// needsSelection was cleared at the start of init, so its size is 0 here and n is 2 on
			// account tabs or 4 on public; e.g. width 480, bw 150, n 2 gives bx = 240 - 304 / 2 =
			// 88.
			int n = needsSelection.size() + 2 + (pub ? 2 : 0);
			int bx = width / 2 - (n * bw + (n - 1) * 4) / 2;

			needsSelection.add(addRenderableWidget(Button.builder(
					Component.translatable("galmevik.enter"),
					b -> enterSelected()).bounds(bx, rowA, bw, 20).build()));
			needsSelection.add(addRenderableWidget(Button.builder(
					Component.translatable("galmevik.open"),
					b -> openSelected()).bounds(bx + bw + 4, rowA, bw, 20).build()));
			if (pub) {
				addRenderableWidget(Button.builder(
						Component.translatable("galmevik.add"),
						b -> minecraft.gui.setScreen(new AddMapScreen(this))).bounds(bx + 2 * (bw + 4), rowA, bw, 20).build());
				needsSelection.add(addRenderableWidget(Button.builder(
						Component.translatable("galmevik.remove"),
						b -> removeSelected()).bounds(bx + 3 * (bw + 4), rowA, bw, 20).build()));
			}
			// A new list has no selection yet, so this starts every selection button disabled.
			updateSelection();
		}

		int fw = 100;
		// Three 100-pixel buttons with two 4-pixel gaps are 308 wide, centred around width / 2.
		int fx = width / 2 - (3 * fw + 8) / 2;
		// Refresh stays disabled while a maps request runs.
		this.<Button>addRenderableWidget(Button.builder(
				Component.translatable("galmevik.refresh"),
				b -> refresh()).bounds(fx, rowB, fw, 20).build()
		).active = !loading;
		addRenderableWidget(Button.builder(
				Component.translatable("galmevik.settings"),
				b -> minecraft.gui.setScreen(new SettingsScreen(this))).bounds(fx + fw + 4, rowB, fw, 20).build());
		addRenderableWidget(Button.builder(
				Component.translatable("gui.done"),
				b -> onClose()).bounds(fx + 2 * (fw + 4), rowB, fw, 20).build());
	}

	/**
	 * Public rows follow the saved list order and use the loaded card if present, else a
	 * placeholder with no gateway or url, so enter and open stay off and the row shows "...";
	 * other tabs filter the loaded maps by access.
	 */
	private List<Api.MapInfo> visibleMaps() {
		if (access.equals(PUBLIC)) {
			List<Api.MapInfo> out = new ArrayList<>();
			for (Api.SavedMap s : Api.publicMaps()) {
				Api.MapInfo c = cards.get(s.id);
				out.add(c != null ? c : new Api.MapInfo(
						s.id, s.name, PUBLIC, null, true, false, 0, null, null));
			}
			return out;
		}
		return maps == null ? List.of() : maps.stream().filter(m -> m.access().equals(access)).toList();
	}

	private int count(String a) {
		if (a.equals(PUBLIC)) {
			// Counts saved entries, whether or not their cards have loaded.
			return Api.publicMaps().size();
		} else {
			return maps == null ? 0 : (int) maps.stream().filter(m -> m.access().equals(a)).count();
		}
	}

	private void updateSelection() {
		MapEntry e = list == null ? null : list.getSelected();
		for (Button b : needsSelection) {
			b.active = e != null;
		}
		// Betreten braucht den Gateway, Öffnen die URL.
		if (e != null && e.map.gateway() == null) {
			needsSelection.get(0).active = false;
		}
		if (e != null && e.map.url() == null) {
			needsSelection.get(1).active = false;
		}
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
		super.extractRenderState(g, mouseX, mouseY, delta);

		// Branches mirror init: login hints, then a loading text only before the first maps
		// arrive, then an empty hint.
		if (accountTab() && !Api.loggedIn()) {
			if (device == null) {
				g.centeredText(this.font, Component.translatable("galmevik.login.hint"),
						width / 2, height / 2 - 20, WHITE);
			} else {
				g.centeredText(this.font,
						Component.translatable("galmevik.login.steps", device.verificationUri()),
						width / 2, height / 2 - 40, WHITE);
				g.centeredText(this.font, Component.literal(device.userCode())
								.withStyle(ChatFormatting.BOLD, ChatFormatting.GREEN),
						width / 2, height / 2 - 18, WHITE);
				g.centeredText(this.font, Component.translatable("galmevik.login.waiting"),
						width / 2, height / 2 + 4, GRAY);
			}
		} else if (accountTab() && loading && maps == null) {
			g.centeredText(this.font, Component.translatable("galmevik.loading"),
					width / 2, height / 2, GRAY);
		} else if (count(access) == 0) {
			String key = access.equals(PUBLIC) ? "galmevik.public.empty" : "galmevik.empty";
			g.centeredText(this.font, Component.translatable(key), width / 2, height / 2, GRAY);
		}

		if (message != null) {
			g.centeredText(this.font, message, width / 2, height - FOOTER - 36, RED);
		}
	}

	// Device-Flow -----------------------------------------------------------

	private void startLogin() {
		// A new generation makes any earlier login callback or poll chain ignore its result.
		int gen = ++loginGen;
		starting = true;
		message = null;
		changed();
		Api.startDevice().whenComplete((d, err) -> minecraft.execute(() -> {
			if (gen != loginGen) {
				return;
			}
			starting = false;
			if (err != null) {
				message = errorText(err);
			} else {
				device = d;
				// The browser opens right away with the complete verification link; polling starts
				// after the server's interval.
				openUri(d.verificationUriComplete());
				poll(gen, d, d.interval());
			}
			changed();
		}));
	}

	/**
	 * Waits interval seconds, then asks for the token; authorization_pending keeps the interval,
	 * slow_down adds 5 seconds each time (5, 10, 15, ...), and any other outcome ends the chain.
	 */
	private void poll(int gen, Api.Device d, int interval) {
		CompletableFuture.runAsync(() -> { },
						CompletableFuture.delayedExecutor(interval, TimeUnit.SECONDS))
				.thenCompose(v -> Api.pollToken(d.deviceCode()))
				.whenComplete((token, err) -> minecraft.execute(() -> {
					if (gen != loginGen) {
						return; // Abgebrochen oder die Seite ist zu
					}
					if (token != null) {
						Api.setToken(token);
						device = null;
						refresh();
						return;
					}
					// The failure reaches whenComplete wrapped, so the Api error is read from its
					// cause; a non-Api failure gives an empty code and falls through to the
					// generic message.
					Throwable cause = err.getCause();
					String code = cause instanceof Api.ApiException e ? e.error : "";
					if (code.equals("authorization_pending")) {
						poll(gen, d, interval);
					} else if (code.equals("slow_down")) {
						poll(gen, d, interval + 5);
					} else {
						device = null; // Abgelaufen oder ein anderer Fehler
						message = code.equals("expired_token")
								? Component.translatable("galmevik.login.expired")
								: errorText(err);
						changed();
					}
				}));
	}

	private void cancelLogin() {
		loginGen++;
		device = null;
		starting = false;
		changed();
	}

	// Die eigenen Karten ----------------------------------------------------

	void refresh() {
		// Only the maps request below is tied to this generation.
		int gen = ++mapsGen;
		message = null;

		// Die Angaben zu jeder offentlichen Karte werden einzeln nachgefragt;
		// jede Antwort wird für sich eingetragen.
		for (Api.SavedMap s : Api.publicMaps()) {
			// Card answers are not checked against mapsGen, so answers from earlier refreshes are
			// still stored.
			Api.card(s.id).whenComplete((c, err) -> minecraft.execute(() -> {
				if (c != null) {
					cards.put(s.id, c);
					gone.remove(s.id);
					// Ein geänderter Name wird in die gespeicherte Liste übernommen.
					if (!c.name().equals(s.name)) {
						// Re-adding under the same id stores the name the card reports.
						Api.addPublicMap(s.id, c.name());
					}
				} else {
					// Ein toter Link ist etwas anderes als einer, der gerade nicht
					// antwortet -- Nachfragen räumt ihn nicht von selbst weg.
					Throwable cause = err.getCause();
					// Only 404 marks a map as gone; timeouts and other errors leave its previous
					// state.
					if (cause instanceof Api.ApiException e && e.status == 404) {
						gone.put(s.id, true);
					}
				}
				changed();
			}));
		}

		// Without a token there are no account maps to load, so any old list is dropped.
		if (!Api.loggedIn()) {
			maps = null;
			loading = false;
			changed();
			return;
		}
		loading = true;
		changed();
		Api.maps().whenComplete((m, err) -> minecraft.execute(() -> {
			if (gen != mapsGen) {
				return;
			}
			loading = false;
			if (err == null) {
				maps = m;
			} else {
				Throwable cause = err.getCause();
				// 401: Token ungültig, also abmelden und neu einloggen lassen.
				if (cause instanceof Api.ApiException e && e.status == 401) {
					// Clearing the token makes account tabs show the login area again after the
					// rebuild.
					Api.setToken(null);
					maps = null;
					message = Component.translatable("galmevik.login.again");
				} else {
					message = errorText(err);
				}
			}
			changed();
		}));
	}

	void logout() {
		// Bumping both counters discards pending login polls and the maps request.
		loginGen++;
		mapsGen++;
		Api.logout();
		maps = null;
		device = null;
		loading = false;
		starting = false;
		message = null;
		changed();
	}

	private void changed() {
		// Rebuilds only while this screen is shown, so a callback arriving while a child screen is
		// open does not replace widgets on it.
		if (minecraft != null && minecraft.gui.screen() == this) {
			rebuildWidgets();
		}
	}

	// Aktionen --------------------------------------------------------------

	private void openSelected() {
		MapEntry e = list == null ? null : list.getSelected();
		if (e != null && e.map.url() != null) {
			try {
				// Routes the link through the game's confirm-link prompt before opening it.
				ConfirmLinkScreen.confirmLinkNow(this, URI.create(e.map.url()));
			} catch (IllegalArgumentException ignored) {
				// Eine kaputte url aus der Api ist kein Grund, aufzuhören
			}
		}
	}

	private void enterSelected() {
		MapEntry e = list == null ? null : list.getSelected();
		if (e != null && e.map.gateway() != null) {
			minecraft.gui.setScreen(new JoinMapScreen(this, e.map));
		}
	}

	private void removeSelected() {
		MapEntry e = list == null ? null : list.getSelected();
		if (e == null) {
			return;
		}
		// Removes the saved entry and its cached card; a gone marker for that id stays.
		Api.removePublicMap(e.map.id());
		cards.remove(e.map.id());
		changed();
	}

	/** Merkt sich einen neu eingetragenen Eintrag und wechselt zum public-Tab. */
	void added(Api.MapInfo card) {
		// Does not rebuild itself; the public tab shows the next time init runs.
		cards.put(card.id(), card);
		access = PUBLIC;
	}

	// Zeilen ----------------------------------------------------------------

	private final class MapEntry extends ObjectSelectionList.Entry<MapEntry> {
		final Api.MapInfo map;

		MapEntry(Api.MapInfo map) {
			this.map = map;
		}

		@Override
		public Component getNarration() {
			return Component.literal(map.name());
		}

		@Override
		public void extractContent(GuiGraphicsExtractor g, int mouseX, int mouseY,
								   boolean hovered, float delta) {
			int x = getContentX() + 4;
			int y = getContentY() + 2;
			g.text(font, map.name(), x, y, WHITE);

			// Status: entfernt (404), noch unbekannt (kein Gateway) oder
			// online/offline samt Version.
			Component state;
			// The gone marker is checked first, so a 404 wins over any cached card.
			if (gone.containsKey(map.id())) {
				state = Component.translatable("galmevik.public.gone").withStyle(ChatFormatting.RED);
			} else if (map.gateway() == null) {
				state = Component.literal("...").withStyle(ChatFormatting.GRAY);
			} else {
				state = map.online()
						? Component.translatable("galmevik.online", map.players())
							.withStyle(ChatFormatting.GREEN)
						: Component.translatable("galmevik.offline").withStyle(ChatFormatting.GRAY);
				if (map.minecraftVersion() != null) {
					state = state.copy().append(Component.literal("  " + map.minecraftVersion())
							.withStyle(ChatFormatting.GRAY));
				}
			}
			g.text(font, state, x, y + 12, WHITE);

			Component vis = Component.translatable(
					map.isPublic() ? "galmevik.public" : "galmevik.private").withStyle(ChatFormatting.DARK_GRAY);
			// The visibility label is right-aligned with a 4-pixel margin.
			g.text(font, vis, getContentRight() - font.width(vis) - 4, y, WHITE);
		}

		@Override
		public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
			// Selecting through the overridden setSelected also refreshes the button states.
			list.setSelected(this);
			if (doubleClick) {
				enterSelected(); // Doppelklick geht aufs Betreten
			}
			return true;
		}
	}

	/** Die Liste der Karten; jede Auswahl aktualisiert die Knöpfe. */
	private static final class MapList extends ObjectSelectionList<MapEntry> {
		private final GalmeVikScreen screen;

		MapList(GalmeVikScreen screen, int height, int y) {
			super(screen.minecraft, screen.width, height, y, 36);
			this.screen = screen;
		}

		void add(MapEntry e) {
			addEntry(e);
		}

		@Override
		public int getRowWidth() {
			// Rows are 305 pixels wide, independent of screen width.
			return 300 + 5;
		}

		@Override
		public void setSelected(MapEntry e) {
			super.setSelected(e);
			screen.updateSelection();
		}
	}

	// -----------------------------------------------------------------------

	private static void openUri(String uri) {
		try {
			Blaze3D.openUri(URI.create(uri));
		} catch (IllegalArgumentException ignored) {
			// Ein kaputter Link ist kein Grund, zu crashen
		}
	}

	static Component errorText(Throwable err) {
		// Unwraps one level of cause; an Api error shows its HTTP status, anything else shows the
		// offline message with the Api base address.
		Throwable c = err.getCause() != null ? err.getCause() : err;
		GalmeVikMod.LOG.warn("GalmeVik-Anfrage fehlgeschlagen: {}", c.toString());
		if (c instanceof Api.ApiException e) {
			return Component.translatable("galmevik.error.status", e.status);
		} else {
			return Component.translatable("galmevik.error.offline", Api.base());
		}
	}

	@Override
	public void onClose() {
		// Bumping loginGen makes a running poll chain stop at its next answer; a pending maps
		// request is not cancelled.
		loginGen++;
		// Kam man aus dem Mehrspieler-Menü, schließt man dieses gleich mit.
		if (parent instanceof JoinMultiplayerScreen) {
			parent.onClose();
		} else {
			minecraft.gui.setScreen(parent);
		}
	}
}
