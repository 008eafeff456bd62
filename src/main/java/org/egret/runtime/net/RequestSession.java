/*
 * Owns one TaskExecutor and one SessionState for a session; jobs go to the executor through submit
 * until release shuts it down.
 */
package org.egret.runtime.net;

import org.egret.runtime.executor.Task;
import org.egret.runtime.executor.TaskExecutor;

public class RequestSession {

    private final SessionState state;
    private TaskExecutor executor;
    /**
     * The launcher's loader timeout; -1 until game_engine_set_loader_timeout sets it.
     */
    public int loaderTimeout = -1;

    public RequestSession() {
        executor = new TaskExecutor();
        state = new SessionState();
    }

    /**
     * A second call finds executor null and skips shutdown; a submit after release throws
     * NullPointerException.
     */
    public void release() {
        if (executor != null) {
            executor.shutdown();
        }
        executor = null;
    }

    public void submit(Task job) {
        executor.submit(job);
    }

    public SessionState getState() {
        return state;
    }

}
