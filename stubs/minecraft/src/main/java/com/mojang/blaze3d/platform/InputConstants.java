// Stand-in for Mojang's InputConstants (the game is not served here).
package com.mojang.blaze3d.platform;

public final class InputConstants {
    /**
     * Only KEYBOARD exists in this stub; the game also has SCANCODE and MOUSE.
     */
    public enum Type {
        KEYBOARD
    }

    private InputConstants() {
    }
}
