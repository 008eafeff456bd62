/*
 * Runnable that detaches the controller's loading view from its frame layout, and skips the call
 * when either reference is null.
 */
package org.egret.android.gameloader;

class RemoveLoadingViewTask implements Runnable {
	final SplashController controller;
	RemoveLoadingViewTask(SplashController controller) {
		this.controller = controller;
	}
	/**
	 * 移除启动页面
	 */
	@Override
	public void run() {
		if (controller.framelayout != null
				&& controller.loadingView != null) {
			controller.framelayout.removeView(controller.loadingView);
		}
	}
}
