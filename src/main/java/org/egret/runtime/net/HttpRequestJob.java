/*
 * Adapts one HTTP request to the executor's Task interface: execute turns the JSON header string
 * into a map, builds an in-memory HttpRequest with the executor's cancel checker, and runs it to
 * completion on the calling executor thread, with every result going to the listener.
 */
package org.egret.runtime.net;

import java.util.HashMap;
import java.util.Iterator;

import org.egret.runtime.executor.CancelChecker;
import org.egret.runtime.executor.Task;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestJob implements Task {

    private final String url;
    private final String paramsJson;
    private final String method;
    private final byte[] body;
    private RequestListener listener;

    public HttpRequestJob(String url, String paramsJson, String method, byte[] body,
                          RequestListener listener) {
        this.url = url;
        this.paramsJson = paramsJson;
        this.method = method;
        this.body = body;
        this.listener = listener;
    }

    /**
     * Expects a JSON object of header name to value. Null, empty or invalid JSON yields null,
     * which setHeaders ignores, so only the default headers are sent; a parse error also drops any
     * headers already read.
     */
    private HashMap parseParams() {
        HashMap headers = null;
        if (paramsJson != null && !paramsJson.isEmpty()) {
            try {
                JSONObject object = new JSONObject(paramsJson);
                Iterator<String> iterator = object.keys();
                headers = new HashMap();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = object.getString(key);
                    headers.put(key, value);
                }
            } catch (JSONException e) {
                headers = null;
            }
        }
        return headers;
    }

    @Override
    public void execute(CancelChecker checker) {
        HttpRequest request = new HttpRequest.Builder(url)
                .setMethod(method)
                .setBody(body)
                .setHeaders(parseParams())
                .setCancelChecker(checker)
                .setListener(listener)
                .build();
        request.start();
    }

}
