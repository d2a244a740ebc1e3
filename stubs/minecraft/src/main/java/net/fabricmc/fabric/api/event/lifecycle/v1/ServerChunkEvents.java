// Stand-in for Fabric API's server chunk events (Fabric is not served here).
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.LevelChunk;

public final class ServerChunkEvents {
    public static final Event<Load> CHUNK_LOAD = new Event<>(l -> (level, chunk, generated) ->
            l.forEach(c -> c.onChunkLoad(level, chunk, generated)));

    public interface Load {
        void onChunkLoad(ServerLevel level, LevelChunk chunk, boolean generated);
    }

    private ServerChunkEvents() {
    }
}
