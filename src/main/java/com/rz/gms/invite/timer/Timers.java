/*
 * Process-wide single-thread scheduler for delayed tasks. Tasks run one at a time on one thread,
 * so a slow task delays those behind it.
 */
package com.rz.gms.invite.timer;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Timers {
    private static final Timers instance = new Timers();
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "gms-timer");
        // A daemon thread, so pending timers do not keep the JVM alive.
        thread.setDaemon(true);
        return thread;
    });

    public static Timers getInstance() {
        return instance;
    }

    public void postRunnableDelay(Runnable runnable, long delayMs) {
        // The delay is in milliseconds. The returned future is discarded, so a scheduled task
        // cannot be cancelled through this class.
        executor.schedule(runnable, delayMs, TimeUnit.MILLISECONDS);
    }
}
