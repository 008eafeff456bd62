/*
 * On a download failure, informs the loading view, notifies native code, and only then detaches
 * the view, in that fixed order.
 */
package org.egret.android.gameloader;

class LoadingViewErrorTask implements Runnable {
	final SplashController controller;
	LoadingViewErrorTask(SplashController controller) {
		this.controller = controller;
	}
	@Override
	public void run() {
	    controller.onLoadingViewError();
	    controller.notifyNativeDownloadFailed();
	    controller.removeLoadingView();
	}
}
