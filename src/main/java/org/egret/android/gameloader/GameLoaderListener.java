package org.egret.android.gameloader;

/**
 * Callbacks for downloading, unzipping and starting a game; failures arrive as integer codes, not
 * exceptions.
 */
public interface GameLoaderListener {

	/**
	 * 开始加载游戏
	 */
	public void onStart();
	
	/**
	 * 进入游戏
	 */
	public void onGameStart();
	
	/**
	 * 返回结果
	 */
	public void onSuccess();
	
	/**
	 * 错误回调
	 * 
	 * @param errorCode
	 */
	public void onError(int errorCode);
	
	/**
	 * 下载进度回调
	 * 
	 * @param event
	 * @param loaded
	 * @param total
	 */
	public void onProgress(String event, int loaded, int total);

    /**
     * 更新选项回调
     */
	public void updateOptions();
	
	/**
	 * 解压进度回调
	 * 
	 * @param loaded
	 * @param total
	 */
	public void onUnzipProgress(long loaded, long total);

}
