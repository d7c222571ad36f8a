package com.ibm.esa.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs tasks one at a time, in the order they were added, on one worker thread. A task that
 * throws is logged and the next one runs.
 */
public class SerializedTaskQueue {

    private static final Logger LOGGER = Logger.getLogger(SerializedTaskQueue.class.getName());

    private final AtomicInteger pending = new AtomicInteger();
    private final ExecutorService worker;

    public SerializedTaskQueue(String name) {
        worker = Executors.newSingleThreadExecutor(task -> {
            Thread thread = new Thread(task, name);
            thread.setDaemon(true);
            return thread;
        });
    }

    /**
     * Never blocks.
     */
    public void add(Runnable task) {
        pending.incrementAndGet();
        worker.execute(() -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                LOGGER.log(Level.WARNING, "task failed", e);
            } finally {
                pending.decrementAndGet();
            }
        });
    }

    /**
     * The tasks not yet finished: queued and running.
     */
    public int size() {
        return pending.get();
    }
}
