// Stand-in for Minecraft's SpriteIconButton (the game is not served here): a button drawn as an icon.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class SpriteIconButton extends Button {
    private SpriteIconButton(int width, int height, Component message, OnPress onPress) {
        super(0, 0, width, height, message, onPress);
    }

    /**
     * This stub ignores iconOnly, the sprite and the tooltip and prints only the label; Minecraft
     * draws the sprite.
     */
    public static Builder builder(Component message, OnPress onPress, boolean iconOnly) {
        return new Builder(message, onPress);
    }

    public static final class Builder {
        private final Component message;
        private final OnPress onPress;
        private int width = 150;
        private int height = 20;

        Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder size(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder sprite(Identifier sprite, int width, int height) {
            return this;
        }

        public Builder withTootip() {
            return this;
        }

        public SpriteIconButton build() {
            return new SpriteIconButton(width, height, message, onPress);
        }
    }
}
