// Stand-in for Fabric API's level render events (Fabric is not served here).
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.fabricmc.fabric.api.event.Event;

public final class LevelRenderEvents {
    public static final Event<CollectSubmits> COLLECT_SUBMITS = new Event<>(l -> ctx -> l.forEach(c -> c.collectSubmits(ctx)));

    public interface CollectSubmits {
        void collectSubmits(LevelRenderContext context);
    }

    private LevelRenderEvents() {
    }
}
