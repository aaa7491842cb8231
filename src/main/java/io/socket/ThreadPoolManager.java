/*
 * Singleton cached pool: threads are created on demand, reused when idle, and named gms-pool.
 */
package io.socket;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The SDK's pool for its long-running tasks; its threads don't keep the JVM alive.
 */
public class ThreadPoolManager {
    private static final ThreadPoolManager instance = new ThreadPoolManager();
    /**
     * The cast holds because newCachedThreadPool returns a ThreadPoolExecutor, and that type is
     * needed for remove.
     */
    private final ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "gms-pool");
        thread.setDaemon(true);
        return thread;
    });

    public static ThreadPoolManager getInstance() {
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    public void remove(Runnable runnable) {
        // Only takes out a task still waiting in the queue; a task already running is not stopped.
        executor.remove(runnable);
    }
}
