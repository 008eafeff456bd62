/*
 * Wraps HttpRequest into a GET that returns the body as UTF-8 text.
 */
package org.egret.runtime.nest;

import java.nio.charset.StandardCharsets;

import org.egret.runtime.net.HttpRequest;
import org.egret.runtime.net.RequestListener;

public class NestHttpClient {
    /**
     * A GET on the calling thread: the response body, or "" when the request fails.
     */
    public String getRequest(String url) {
        // A one-element array lets the anonymous listener store the result. It stays "" unless
        // onData runs, and a later onData overwrites an earlier one.
        final String[] body = {""};
        new HttpRequest.Builder(url).setListener(new RequestListener() {
            @Override
            public void onProgress(int finishedSize, int totalSize) {
            }

            @Override
            public void onError(String error) {
            }

            @Override
            public void onData(byte[] data) {
                body[0] = new String(data, StandardCharsets.UTF_8);
            }

            @Override
            public void onResponseHeader(String responseHeader) {
            }
        }).build().start();
        // Read right after start returns, which relies on start having delivered the data by then.
        return body[0];
    }
}
