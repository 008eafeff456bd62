/*
 * Bridges download events for one game zip to the loader. Progress is reported under gameName, a
 * successful response starts extraction into outputPath, and an error logs, removes the zip file
 * and reports code 10.
 */
package org.egret.android.gameloader;

import org.egret.egretframeworknative.EgretContext;
import org.egret.runtime.net.RequestListener;

/**
 * Zip下载结果回调
 * 
 */
class ZipDownloadCallback implements RequestListener {
	
	final GameLoader loader;
	final String outputPath;
	final String gameName;
	
	ZipDownloadCallback(GameLoader loader, String outputPath, String gameName) {
		this.loader = loader;
		this.outputPath = outputPath;
		this.gameName = gameName;
	}
	
	@Override
	public void onProgress(int current, int total) {
		loader.onLoadingProgress(gameName, current, total);
	}

	@Override
	public void onError(String message) {
		EgretContext.error(loader.TAG, "download:" + message);
        // The partial file is removed before the error is reported, so nothing from the failed
        // download stays at zipFile.
        if(loader.zipFile.exists()){
        	loader.zipFile.delete();
        }
        loader.onError(10);
	}

	@Override
	public void onData(byte[] input) {
		// The received bytes are ignored; extraction reads the archive at loader.zipFile.
		loader.unzipGame(loader.zipFile.getAbsolutePath(), outputPath);
	}

	@Override
	public void onResponseHeader(String responseHeader) {
	}
}
