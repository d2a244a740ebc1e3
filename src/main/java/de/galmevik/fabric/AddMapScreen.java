/*
 * Lets the player type a map ID or link and adds that public map to the saved list. Each edit is
 * checked with Api.mapIdFromLink to enable the add button, and submitting looks the map up with
 * Api.card. On success the map is stored with Api.addPublicMap, reported to the parent through
 * added, and the screen closes; on failure an error line is shown. The typed text and the busy
 * flag are kept in fields, so a widget rebuild through init keeps both. Lookup results are handed
 * to the client thread with minecraft.execute before any field or widget is touched.
 */
package de.galmevik.fabric;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

final class AddMapScreen extends Screen {
    private final GalmeVikScreen parent;
    private EditBox link;
    private Button add;
    private Component message;
    private boolean busy;
    /**
     * Outlives init, which runs again on resize, so the typed link is restored by setValue below.
     */
    private String text = "";

    AddMapScreen(GalmeVikScreen parent) {
        super(Component.translatable("galmevik.add.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        link = addRenderableWidget(new EditBox(font, width / 2 - 150, height / 2 - 20, 300, 20,
                Component.translatable("galmevik.add.link")));
        link.setMaxLength(256);
        // The text is set before the responder is installed, so restoring it does not fire the
        // responder, which reads add before it is assigned further down.
        link.setValue(text);
        link.setResponder(v -> {
            text = v;
            message = null;
            // The button stays off while a lookup is running, even if the new text is a valid ID.
            add.active = !busy && Api.mapIdFromLink(v) != null;
        });
        add = addRenderableWidget(Button.builder(Component.translatable("galmevik.add"), b -> submit())
                .bounds(width / 2 - 152, height / 2 + 14, 150, 20).build());
        add.active = !busy && Api.mapIdFromLink(text) != null;
        addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), b -> onClose())
                .bounds(width / 2 + 2, height / 2 + 14, 150, 20).build());
        setInitialFocus(link);
    }

    private void submit() {
        String id = Api.mapIdFromLink(text);
        if (id == null) return;
        // Setting busy keeps the responder from enabling the button again while the request is in
        // flight.
        busy = true;
        add.active = false;
        Api.card(id).whenComplete((card, err) -> minecraft.execute(() -> {
            // Cancelled or left while the lookup ran: the result is dropped.
            if (minecraft.gui.screen() != this) return;
            busy = false;
            if (card != null) {
                Api.addPublicMap(card.id(), card.name());
                parent.added(card);
                onClose();
                return;
            }
            // The ApiException thrown inside the future arrives wrapped, so getCause unwraps it; a
            // 404 from the card endpoint gets its own "not found" message.
            Throwable cause = err.getCause();
            message = cause instanceof Api.ApiException e && e.status == 404
                    ? Component.translatable("galmevik.add.notfound") : GalmeVikScreen.errorText(err);
            add.active = true;
        }));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        super.extractRenderState(g, mouseX, mouseY, a);
        g.centeredText(font, title, width / 2, height / 2 - 60, 0xFFFFFFFF);
        g.centeredText(font, Component.translatable("galmevik.add.hint",
                Api.base().replaceFirst("^https?://", "<id>.")), width / 2, height / 2 - 36, 0xFFA0A0A0);
        if (message != null) g.centeredText(font, message, width / 2, height / 2 + 44, 0xFFFF5555);
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }
}
