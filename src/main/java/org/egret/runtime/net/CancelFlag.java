/*
 * Default cancel checker that HttpRequest.Builder creates for each builder; it reports its own
 * flag, which starts false.
 */
package org.egret.runtime.net;

import org.egret.runtime.executor.CancelChecker;

class CancelFlag implements CancelChecker {

    private boolean cancelled;
    final HttpRequest.Builder builder;

    CancelFlag(HttpRequest.Builder builder) {
        this.builder = builder;
        this.cancelled = false;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }
}
