/*
 * Runnable that reports a failed game zip download to native code through a native call.
 */
package org.egret.android.gameloader;

class NativeDownloadFailedTask implements Runnable {
	final SplashController controller;
	NativeDownloadFailedTask(SplashController controller) {
		this.controller = controller;
	}
	/**
	 * 使用Native接口通知下载失败
	 */
	@Override
	public void run() {
	    JniShell.nativeOnDownloadGameZipFailed();
	}
}
