/*
 * Frame-thread work enters the pending list through post and is drained by runPending, and pause
 * and stop both block that drain. Stop also discards queued tasks and refuses new ones. Background
 * work goes through execute or submit to a pool of daemon threads that is created on first use.
 * Shutdown stops that pool and sets the flag that submitted tasks read through their
 * CancelChecker.
 */
package org.egret.runtime.executor;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Two queues in one: post/runPending hold tasks for the engine thread, which runs them each frame
 * on its own thread; execute/submit run work on background threads.
 */
public class TaskExecutor {
    /**
     * Its own monitor guards this list together with paused and stopped, while the pool field uses
     * the executor's monitor.
     */
    private final ArrayList<Runnable> pending = new ArrayList<>();
    private boolean paused = false;
    private boolean stopped = false;
    /**
     * Volatile because background tasks read it through checker without taking any lock.
     */
    private volatile boolean shutdown = false;
    private ExecutorService workers;

    private final CancelChecker checker = new CancelChecker() {
        @Override
        public boolean isCancelled() {
            return shutdown;
        }
    };

    public void post(Runnable runnable) {
        synchronized (pending) {
            if (!stopped) {
                pending.add(runnable);
            }
        }
    }

    /**
     * Runs, on the calling thread, what was queued before this call; tasks posted meanwhile wait
     * for the next call.
     */
    public void runPending() {
        ArrayList<Runnable> batch;
        synchronized (pending) {
            if (paused || stopped) {
                return;
            }
            // The list is copied and cleared under the lock, then run outside it. A task that
            // calls post then never changes the list being iterated, and posting threads are not
            // blocked while tasks run.
            batch = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable runnable : batch) {
            runnable.run();
        }
    }

    public void pause() {
        synchronized (pending) {
            paused = true;
        }
    }

    public void stop() {
        synchronized (pending) {
            stopped = true;
            pending.clear();
        }
    }

    public boolean isExecuting() {
        synchronized (pending) {
            return !paused && !stopped;
        }
    }

    private synchronized ExecutorService workers() {
        if (workers == null) {
            // A cached pool reuses idle threads and creates new ones on demand, and daemon threads
            // do not keep the process alive.
            workers = Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "TaskExecutor");
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        return workers;
    }

    public void execute(Runnable runnable) {
        // After shutdown new work is dropped without a word, and workers() is not reached, so no
        // pool is built just to be discarded.
        if (!shutdown) {
            workers().execute(runnable);
        }
    }

    public void submit(final Task task) {
        execute(new Runnable() {
            @Override
            public void run() {
                task.execute(checker);
            }
        });
    }

    public synchronized void shutdown() {
        shutdown = true;
        if (workers != null) {
            workers.shutdown();
        }
    }
}
