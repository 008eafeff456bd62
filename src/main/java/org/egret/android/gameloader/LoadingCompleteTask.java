/*
 * When the download completes, updates the built-in loading view unless customLoadingFlag is set,
 * then always tells native code the download succeeded.
 */
package org.egret.android.gameloader;

class LoadingCompleteTask implements Runnable {
	final SplashController controller;
	LoadingCompleteTask(SplashController controller) {
		this.controller = controller;
	}
	/**
	 * 下载完成调用，通知启动页面下载成功
	 */
	@Override
	public void run() {
		if (!controller.customLoadingFlag) {
			controller.onLoadingViewSuccess();
		}
		controller.notifyNativeDownloadSuccess();
	}
}
