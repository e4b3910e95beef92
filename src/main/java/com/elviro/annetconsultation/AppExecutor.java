/*
 * Process-wide singleton that runs background Runnables on a cached thread pool, which creates
 * threads on demand and reuses idle ones.
 */
package com.elviro.annetconsultation;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务线程池
 */
public class AppExecutor {
    private static final AppExecutor INSTANCE = new AppExecutor();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static AppExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
