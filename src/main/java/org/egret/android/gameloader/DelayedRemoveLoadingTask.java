/*
 * Runnable that blocks whatever thread runs it for delayMillis milliseconds, then asks the
 * controller to remove the loading view.
 */
package org.egret.android.gameloader;

class DelayedRemoveLoadingTask implements Runnable {
	final SplashController controller;
	final int delayMillis;
	DelayedRemoveLoadingTask(SplashController controller, int delayMillis) {
		this.controller = controller;
		this.delayMillis = delayMillis;
	}
    @Override
	public void run() {
        try {
            Thread.sleep(delayMillis);
        } catch (Exception e) {
        	// An interrupted sleep is only printed. The removal below still runs, just earlier
        	// than planned.
        	e.printStackTrace();
        }
        controller.removeLoadingView();
    }
}
