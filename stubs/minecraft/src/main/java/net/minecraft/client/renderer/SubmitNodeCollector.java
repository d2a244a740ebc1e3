// Stand-in for Minecraft's SubmitNodeCollector (the game is not served here): custom geometry is built at
// once and kept as quads for the text window.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import net.minecraft.client.renderer.rendertype.RenderType;

public class SubmitNodeCollector {
    public final List<String> submits = new ArrayList<>();

    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer consumer);
    }

    /**
     * Runs the renderer at once and keeps its vertices as text, where Minecraft queues the
     * geometry to draw later; overlay, light and normal values are dropped.
     */
    public void submitCustomGeometry(PoseStack poseStack, RenderType type, CustomGeometryRenderer renderer) {
        List<String> vertices = new ArrayList<>();
        renderer.render(poseStack.last(), new VertexConsumer() {
            @Override
            public VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
                vertices.add(String.format(Locale.ROOT, "(%.1f %.1f %.1f", x, y, z));
                return this;
            }

            @Override
            public VertexConsumer setColor(int argb) {
                return add(String.format(" #%08X", argb));
            }

            @Override
            public VertexConsumer setUv(float u, float v) {
                return add(String.format(Locale.ROOT, " uv %.2f %.2f)", u, v));
            }

            @Override
            public VertexConsumer setOverlay(int overlay) {
                return this;
            }

            @Override
            public VertexConsumer setLight(int light) {
                return this;
            }

            @Override
            public VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
                return this;
            }

            private VertexConsumer add(String s) {
                vertices.set(vertices.size() - 1, vertices.getLast() + s);
                return this;
            }
        });
        submits.add(type.name() + " " + type.texture() + ": " + vertices.size() / 4 + " quads"
                + (vertices.isEmpty() ? "" : ", first " + String.join(" ", vertices.subList(0, Math.min(4, vertices.size())))));
    }
}
