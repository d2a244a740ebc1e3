// Stand-in for Minecraft's link confirmation (the game is not served here): Open passes the link to the
// browser, Cancel goes back.
package net.minecraft.client.gui.screens;

import com.mojang.blaze3d.Blaze3D;
import java.net.URI;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class ConfirmLinkScreen extends Screen {
    private final Screen parent;
    private final URI uri;

    private ConfirmLinkScreen(Screen parent, URI uri) {
        super(Component.translatable("chat.link.confirm"));
        this.parent = parent;
        this.uri = uri;
    }

    public static void confirmLinkNow(Screen parent, URI uri) {
        Minecraft.getInstance().gui.setScreen(new ConfirmLinkScreen(parent, uri));
    }

    @Override
    protected void init() {
        // Only Open and Cancel are offered; Minecraft's link screen also has a button that copies
        // the link.
        addRenderableWidget(Button.builder(Component.translatable("chat.link.open"), b -> {
            Blaze3D.openUri(uri);
            onClose();
        }).bounds(width / 2 - 152, height / 2 + 20, 150, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), b -> onClose())
                .bounds(width / 2 + 2, height / 2 + 20, 150, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        super.extractRenderState(g, mouseX, mouseY, delta);
        g.centeredText(font, title, width / 2, height / 2 - 30, -1);
        g.centeredText(font, Component.literal(uri.toString()), width / 2, height / 2 - 10, -1);
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }
}
