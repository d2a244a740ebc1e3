// Stand-in for Minecraft's Util (the game is not served here): the background worker pool.
package net.minecraft.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Util {
    /**
     * Here the pool has two daemon threads, while the game sizes its pool by the processor count.
     */
    private static final ExecutorService BACKGROUND = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, "Worker");
        t.setDaemon(true);
        return t;
    });

    public static ExecutorService backgroundExecutor() {
        return BACKGROUND;
    }

    private Util() {
    }
}
