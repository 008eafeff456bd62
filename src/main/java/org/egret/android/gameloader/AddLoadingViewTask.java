/*
 * Runnable that puts the controller's loading view on top of its frame layout, and does nothing
 * while either reference is still null.
 */
package org.egret.android.gameloader;

class AddLoadingViewTask implements Runnable {
	final SplashController controller;
	AddLoadingViewTask(SplashController controller) {
		this.controller = controller;
	}
	/**
	 * 添加启动页面
	 */
	@Override
	public void run() {
		if (controller.framelayout != null
				&& controller.loadingView != null) {
			// Index getChildCount() adds the view as the last child, so the frame layout draws it
			// above the content already there.
			controller.framelayout.addView(controller.loadingView,
					controller.framelayout.getChildCount());
		}
	}
}
