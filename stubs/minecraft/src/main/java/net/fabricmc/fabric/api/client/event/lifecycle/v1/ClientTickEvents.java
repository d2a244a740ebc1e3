// Stand-in for Fabric API's client tick events (Fabric is not served here).
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;

public final class ClientTickEvents {
    public static final Event<EndTick> END_CLIENT_TICK = new Event<>(l -> mc -> l.forEach(c -> c.onEndTick(mc)));

    public interface EndTick {
        void onEndTick(Minecraft client);
    }

    private ClientTickEvents() {
    }
}
