/*
 * On every level render pass in the map world, draws translucent force-field walls on chunk edges
 * where a chunk outside the map borders mapped terrain. Only chunks within RANGE of the camera
 * chunk are checked. Walls reach HALF_HEIGHT blocks above and below the camera, clipped to the
 * level's height. They fade out with horizontal distance, and their texture scrolls upward over
 * time. All vertices are given relative to the camera position.
 */
package de.galmevik.fabric;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.WorldBorderRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.phys.Vec3;

/**
 * Zeichnet in der Karten-Welt ein Energiefeld (Weltgrenzen-Textur) an den
 * Chunk-Kanten zwischen kartiertem Land und Chunks außerhalb der Karte.
 */
final class MapBorder {
    /** Reichweite in Chunks je Richtung, halbe Wandhöhe und Ausblenddistanz in Blöcken */
    private static final int RANGE = 4, HALF_HEIGHT = 24, FADE = 48;
    /** Kachelgröße der Feld-Textur in Blöcken */
    private static final float TILE = 2;
    /** Farbe (RGB) des Felds */
    private static final int COLOR = 0x20A0FF;
    /**
     * Packed light at full block and sky level, so the field is not darkened by its surroundings.
     */
    private static final int LIGHT = 0xF000F0;

    private MapBorder() {}

    static void register() {
        LevelRenderEvents.COLLECT_SUBMITS.register(ctx -> {
            var level = Minecraft.getInstance().level;
            var s = MapSession.current();
            if (level == null || s == null || !MapSession.inMapWorld()) return;

            Vec3 cam = ctx.levelState().cameraRenderState.pos;
            // Floor rather than truncation keeps negative coordinates right: x -0.5 lies in chunk
            // -1.
            int pcx = (int) Math.floor(cam.x / 16), pcz = (int) Math.floor(cam.z / 16);
            float y0 = (float) Math.max(level.getMinY(), cam.y - HALF_HEIGHT);
            // The max Y gets +1 so the top block is covered; y1 <= y0 when the camera is far
            // outside the level's height.
            float y1 = (float) Math.min(level.getMaxY() + 1, cam.y + HALF_HEIGHT);
            if (y1 <= y0) return;
            // scroll runs from 0 up to TILE every 80 ticks, so at tick 40 of the cycle it is 1.0.
            float scroll = (float) (level.getGameTime() % 80) / 80 * TILE;

            ctx.submitNodeCollector().submitCustomGeometry(ctx.poseStack(),
                    RenderTypes.entityTranslucent(WorldBorderRenderer.FORCEFIELD_LOCATION),
                    (pose, vc) -> {
                        for (int cx = pcx - RANGE; cx <= pcx + RANGE; cx++) {
                            for (int cz = pcz - RANGE; cz <= pcz + RANGE; cz++) {
                                // Each of the four neighbours that is mapped terrain gets one wall
                                // on the shared edge: west and north edges at cx*16 and cz*16,
                                // east and south edges 16 blocks further.
                                if (!s.outside(cx, cz)) continue;
                                // nur die Kanten zu kartiertem Land hin
                                if (s.terrain(cx - 1, cz)) wall(vc, pose, cam, cx * 16, cz * 16, true, y0, y1, scroll);
                                if (s.terrain(cx + 1, cz)) wall(vc, pose, cam, cx * 16 + 16, cz * 16, true, y0, y1, scroll);
                                if (s.terrain(cx, cz - 1)) wall(vc, pose, cam, cx * 16, cz * 16, false, y0, y1, scroll);
                                if (s.terrain(cx, cz + 1)) wall(vc, pose, cam, cx * 16, cz * 16 + 16, false, y0, y1, scroll);
                            }
                        }
                    });
        });
    }

    /** Eine chunklange Wand ab (x, z) entlang Z oder X, mit der Distanz zur Kamera ausgeblendet */
    private static void wall(VertexConsumer vc, PoseStack.Pose pose, Vec3 cam,
                             int x, int z, boolean alongZ, float y0, float y1, float scroll) {
        // Fading uses the wall's midpoint; a wall along Z at x 32, z 48 is measured from (32, 56).
        double mx = alongZ ? x : x + 8, mz = alongZ ? z + 8 : z;
        double dist = Math.hypot(mx - cam.x, mz - cam.z);
        // Alpha falls linearly from 200 at the camera to 0 at FADE, which is 100 at 24 blocks.
        // Values of 4 or less, reached beyond about 47 blocks, are skipped.
        int alpha = (int) (Math.max(0, 1 - dist / FADE) * 200);
        if (alpha <= 4) return;
        int color = (alpha << 24) | COLOR;
        float nx = alongZ ? 1 : 0, nz = alongZ ? 0 : 1; // Normale senkrecht zur Wand

        // Wand in TILE-große Kacheln zerlegen; die Kacheln wandern mit scroll nach oben
        for (float a = 0; a < 16; a += TILE) {
            // Rows sit on a grid of TILE spacing shifted by scroll and start at or below y0. With
            // y0 60.3 and scroll 0.5, rows start at 58.5, 60.5 and so on, and the first row is
            // clipped to 60.3 to 60.5.
            for (float ty = (float) Math.floor((y0 - scroll) / TILE) * TILE + scroll; ty < y1; ty += TILE) {
                float b0 = Math.max(ty, y0), b1 = Math.min(ty + TILE, y1);
                if (b1 <= b0) continue;
                // v runs from 1 at a tile's bottom to 0 at its top, so clipped tiles keep the
                // texture's scale. In the row above, v goes from 0.1 down to 0.
                float v0 = 1 - (b0 - ty) / TILE, v1 = 1 - (b1 - ty) / TILE;
                // Positions are made relative to the camera, as the submitted geometry is drawn
                // relative to it.
                float ax = (float) ((alongZ ? x : x + a) - cam.x), az = (float) ((alongZ ? z + a : z) - cam.z);
                float bx = alongZ ? ax : ax + TILE, bz = alongZ ? az + TILE : az;
                float yb = (float) (b0 - cam.y), yt = (float) (b1 - cam.y);
                // Bottom a, bottom b, top b, top a: the four corners form one quad.
                vertex(vc, pose, ax, yb, az, color, 0, v0, nx, nz);
                vertex(vc, pose, bx, yb, bz, color, 1, v0, nx, nz);
                vertex(vc, pose, bx, yt, bz, color, 1, v1, nx, nz);
                vertex(vc, pose, ax, yt, az, color, 0, v1, nx, nz);
            }
        }
    }

    private static void vertex(VertexConsumer vc, PoseStack.Pose pose, float x, float y, float z,
                               int color, float u, float v, float nx, float nz) {
        vc.addVertex(pose, x, y, z).setColor(color).setUv(u, v).setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LIGHT).setNormal(pose, nx, 0, nz);
    }
}
