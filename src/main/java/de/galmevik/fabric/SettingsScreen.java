/*
 * Shows a settings page with account logout, clearing of locally stored map worlds, and cycling of
 * the proximity setting through Api.PROXIMITIES. Each action changes state and then calls
 * rebuildWidgets, so labels and enabled states are read again. Done and closing both return to the
 * parent screen.
 */
package de.galmevik.fabric;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Settings page reached from the GalmeVik screens; closing returns to the screen it was opened
 * from.
 */
final class SettingsScreen extends Screen {

    private final Screen parent;

    SettingsScreen(Screen parent) {
        super(Component.translatable("galmevik.settings.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // A 300-wide column centred horizontally; the three setting buttons sit 24 pixels apart
        // from a quarter of the way down.
        int x = this.width / 2 - 150;
        int y = this.height / 4 + 20;

        Button logout = this.addRenderableWidget(Button.builder(Component.translatable("galmevik.logout"),
                b -> {
                    // When opened from a GalmeVikScreen, logout goes through that screen;
                    // otherwise Api.logout is called directly.
                    if (this.parent instanceof GalmeVikScreen v) {
                        v.logout();
                    } else {
                        Api.logout();
                    }
                    this.rebuildWidgets();
                }).bounds(x, y, 300, 20).build());
        logout.active = Api.loggedIn();

        // Integer division gives whole MiB, so 1.5 MiB shows as 1, and anything under 1 MiB shows
        // as 0 and leaves the clear button disabled.
        long mb = MapWorld.localSize() / (1024 * 1024);
        Button clear = this.addRenderableWidget(Button.builder(
                Component.translatable("galmevik.settings.clear", mb), b -> {
                    MapWorld.deleteDir(MapWorld.worldsDir());
                    this.rebuildWidgets();
                }).bounds(x, y + 24, 300, 20).build());
        // Clearing is disabled while inside the map world, and also when the reported size rounds
        // down to 0.
        clear.active = !MapSession.inMapWorld() && mb > 0;

        this.addRenderableWidget(Button.builder(
                Component.translatable("galmevik.settings.proximity", Api.proximity()), b -> {
                    // Advances to the next entry, wrapping from the last to the first: with three
                    // entries and the current value at index 2, the next is index 0. If the
                    // current value is not found, i ends at the array length and the choice
                    // becomes index 1 (for more than one entry).
                    int i = 0;
                    while (i < Api.PROXIMITIES.length && Api.PROXIMITIES[i] != Api.proximity()) {
                        i++;
                    }
                    Api.setProximity(Api.PROXIMITIES[(i + 1) % Api.PROXIMITIES.length]);
                    this.rebuildWidgets();
                }).bounds(x, y + 48, 300, 20).build());

        this.addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> this.onClose())
                .bounds(this.width / 2 - 100, this.height - 36, 200, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        super.extractRenderState(g, mouseX, mouseY, delta);
        // The title sits at y 20, and the login status is drawn at a quarter height plus 6, just
        // above the logout button at a quarter height plus 20.
        g.centeredText(this.font, this.title, this.width / 2, 20, 0xFFFFFFFF);

        Component account = Component.translatable(Api.loggedIn() ? "galmevik.settings.loggedin"
                : "galmevik.settings.loggedout");
        g.centeredText(this.font, account, this.width / 2, this.height / 4 + 6, 0xFFA0A0A0);
    }

    @Override
    public void onClose() {
        // Closing always returns to the screen this one was opened from.
        this.minecraft.gui.setScreen(this.parent);
    }
}
