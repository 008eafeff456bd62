package org.egret.runtime.executor;

/**
 * A unit of background work; the checker tells it when its executor has been shut down.
 */
public interface Task {
    /**
     * Runs on a background thread; poll checker to stop early.
     */
    void execute(CancelChecker checker);
}
