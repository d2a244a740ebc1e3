// Stand-in for Mojang's Blaze3D (the game is not served here): a link the game opens shows in the text window.
package com.mojang.blaze3d;

import java.net.URI;

public final class Blaze3D {
    public static void openUri(URI uri) {
        System.out.println("[browser] " + uri);
    }

    private Blaze3D() {
    }
}
