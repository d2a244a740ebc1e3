// Stand-in for Minecraft's ChunkMap (the game is not served here): which players see a chunk.
package net.minecraft.server.level;

import java.util.List;
import net.minecraft.world.level.ChunkPos;

public class ChunkMap {
    private final ServerLevel level;

    ChunkMap(ServerLevel level) {
        this.level = level;
    }

    public List<ServerPlayer> getPlayers(ChunkPos pos, boolean boundaryOnly) {
        int d = level.getServer().getPlayerList().getViewDistance();
        // boundaryOnly is ignored; in Minecraft, true keeps only players at the edge of view.
        return level.players().stream().filter(p -> Math.abs(p.chunkPosition().x() - pos.x()) <= d
                && Math.abs(p.chunkPosition().z() - pos.z()) <= d).toList();
    }
}
