/*
 * Adds a HUD element that draws one line at the bottom left of the screen. It only draws while the
 * F3 debug overlay is open, a player exists, and there is a map session with a server. The line
 * shows the chunk the player stands in and the session's debugState for that chunk.
 */
package de.galmevik.fabric;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.core.SectionPos;
import net.minecraft.resources.Identifier;

/**
 * Debug-Zeile links unten bei offenem F3-Overlay: der GalmeVik-Zustand
 * des Chunks unter dem Spieler.
 */
final class ChunkInfoHud {
    static void register() {
        HudElementRegistry.addLast(Identifier.fromNamespaceAndPath("galmevik", "chunk_info"), (g, delta) -> {
            var mc = Minecraft.getInstance();
            var s = MapSession.current();
            if (s == null || s.server() == null || mc.player == null
                    || !mc.debugEntries.isOverlayVisible()) {
                return;
            }
            // Block to chunk is a floor division by 16, so block -1 is chunk -1 and block 31 is
            // chunk 1.
            int cx = SectionPos.blockToSectionCoord(mc.player.getBlockX());
            int cz = SectionPos.blockToSectionCoord(mc.player.getBlockZ());
            String line = "GalmeVik chunk " + cx + " " + cz + ": " + s.debugState(cx, cz);
            int y = g.guiHeight() - 12;
            int w = mc.font.width(line);
            // The translucent background reaches one pixel past the text on every side: from x 1
            // to 3 + width and from y - 1 to y + 9.
            g.fill(1, y - 1, 3 + w, y + 9, 0x90505050);
            g.text(mc.font, line, 2, y, 0xFFE0E0E0, false);
        });
    }

    private ChunkInfoHud() {}
}
