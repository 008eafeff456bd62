/*
 * Handles the version check response. A network error retries through the loader with one fewer
 * retry. A body is decoded, parsed as JSON and fed to the loader, and then the native start is
 * posted. Failures end in loader.onError: code 0 once retries run out, code 1 for an unusable
 * body.
 */
package org.egret.android.gameloader;

import android.util.Log;

import java.net.URLDecoder;

import org.egret.egretframeworknative.EgretContext;
import org.egret.runtime.net.RequestListener;
import org.json.JSONObject;

/**
 * 检查版本更新结果回调
 * 
 */
class UpdateInfoCallback implements RequestListener {

    final GameLoader loader;
    final int retryCount;
    final String url;
    final String savePath;
    
    UpdateInfoCallback(GameLoader loader, int retryCount, String url, String savePath) {
        this.loader = loader;
        this.retryCount = retryCount;
        this.url = url;
        this.savePath = savePath;
    }
    
    @Override
    public void onProgress(int current, int total) {

    }

    @Override
    public void onError(String message) {
        // A callback built with retryCount 2 makes at most two further checkUpdate calls, with
        // counts 1 and then 0. The callback holding 0 reports error 0 instead.
        if (retryCount > 0) {
            // 尝试重连
            loader.checkUpdate(url, savePath, retryCount - 1);
        } else {
            loader.onError(0);
        }
    }

    @Override
    public void onData(byte[] data) {
        try {
            // The bytes are read with the platform default charset, then URL-decoded as UTF-8
            // before JSON parsing.
            String codeStr = new String(data);
            codeStr = URLDecoder.decode(codeStr, "UTF-8");
            JSONObject content = new JSONObject(codeStr);

            // 缺少 code_url 时抛出异常
            content.getString("code_url");
            // Parsing runs in this order: version, update, then game info. An exception here, in
            // decoding, or from the missing code_url check ends in error 1, and the start task is
            // not posted.
            loader.parseVersionInfo(content);
            loader.parseUpdateInfo(content);
            loader.parseGameInfo(content);
            EgretContext.post(new StartGameWithUpdateTask(this));
        } catch (Exception e) {
            e.printStackTrace();
            loader.onError(1);
        }
    }

    @Override
    public void onResponseHeader(String responseHeader) {
        Log.d(loader.TAG, "ResponseHeader" + responseHeader);
    }
}
