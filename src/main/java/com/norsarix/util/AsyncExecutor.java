/*
 * Runs each submitted task on one shared cached thread pool, which reuses idle threads and starts
 * new ones as needed.
 */
package com.norsarix.util;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AsyncExecutor {

    private static Executor executor = Executors.newCachedThreadPool();

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
