// Stand-in for Minecraft's BlockableEventLoop (the game is not served here): work queued from any thread,
// run on the game's one thread.
package net.minecraft.util.thread;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

public abstract class BlockableEventLoop implements Executor {
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    @Override
    public void execute(Runnable task) {
        // This stub always queues, even on the game thread, where the game runs the task at once.
        tasks.add(task);
    }

    /** Runs the queued work, including work queued meanwhile. */
    public void runTasks() {
        for (Runnable r; (r = tasks.poll()) != null; ) {
            r.run();
        }
    }
}
