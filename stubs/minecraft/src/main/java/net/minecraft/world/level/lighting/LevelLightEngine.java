// Stand-in for Minecraft's light engine (the game is not served here): there is no light to compute.
package net.minecraft.world.level.lighting;

import java.util.concurrent.CompletableFuture;

public class LevelLightEngine {
    public CompletableFuture<Void> waitForPendingTasks(int chunkX, int chunkZ) {
        // Completes at once, while Minecraft's engine waits for its queued light work.
        return CompletableFuture.completedFuture(null);
    }
}
