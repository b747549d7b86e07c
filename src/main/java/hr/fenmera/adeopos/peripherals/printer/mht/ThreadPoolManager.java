/*
 * getInstance always returns the one process-wide instance. Its single worker thread takes every
 * task passed to executeTask from an unbounded queue, so one long job delays all the jobs after
 * it.
 */
package hr.fenmera.adeopos.peripherals.printer.mht;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs printer jobs off the calling thread, one at a time, in the order they were given.
 */
public class ThreadPoolManager {

    private static final ThreadPoolManager instance = new ThreadPoolManager();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private ThreadPoolManager() {
    }

    public static ThreadPoolManager getInstance() {
        return instance;
    }

    public void executeTask(Runnable task) {
        executor.execute(task);
    }
}
