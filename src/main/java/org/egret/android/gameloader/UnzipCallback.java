/*
 * Routes unzip events to the loader. Progress is forwarded, completion calls onZipReady only once
 * the loader reports the zip ready, and errors end in code 20.
 */
package org.egret.android.gameloader;

import org.egret.runtime.zip.UnzipListener;

/**
 * Zip解压结果回调
 * 
 */
class UnzipCallback implements UnzipListener {

	final GameLoader loader;
	
	UnzipCallback(GameLoader loader) {
		this.loader = loader;
	}
	
	@Override
	public void onComplete() {
		if (loader.isZipReady()) {
			loader.onZipReady();
		}
	}

	@Override
	public void onProgress(int loaded, int total) {
		loader.onUnzipProgress(loaded, total);
	}

	@Override
	public void onError(String msg) {
		// The archive is deleted before error 20 is reported, so the file does not remain after a
		// failed extraction.
		if (loader.zipFile.exists()) {
	        loader.zipFile.delete();
		}
        loader.onError(20);
	}
}
