/*
 * Runnable that reports a successful game zip download to native code through a native call.
 */
package org.egret.android.gameloader;

class NativeDownloadSuccessTask implements Runnable {
	final SplashController controller;
	NativeDownloadSuccessTask(SplashController controller) {
		this.controller = controller;
	}
	/**
	 * 使用Native接口通知下载成功
	 */
	@Override
	public void run() {
		JniShell.nativeOnDownloadGameZipSuccess();
	}
}
