/*
 * Polled by running work; true means the work was cancelled.
 */
package org.egret.runtime.executor;

public interface CancelChecker {
    boolean isCancelled();
}
