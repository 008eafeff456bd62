package org.egret.runtime.net;

import org.egret.egretframeworknative.EgretContext;
import org.egret.runtime.executor.CancelChecker;
import org.egret.runtime.executor.Task;

/**
 * HTTP for the engine: the engine calls request and download, and hears back through the
 * natives, from the thread that runs posted tasks.
 */
public class JniShell {

    static native void requestCallback(int requestId, int status, String data);

    static native void requestBinaryCallback(int requestId, int status, byte[] data);

    static native void responseHeaderCallback(int requestId, String header);

    static native void progressCallback(int requestId, int progress, int total);

    static native void downloadCallback(int requestId, int status);

    /**
     * headerJson is a flat JSON object of header names to values; binary asks for the body as
     * bytes instead of text.
     */
    public static void request(int requestId, String url, String headerJson, String method, byte[] body, boolean binary) {
        // With no session registered under "net_context", the request is dropped and no callback
        // reaches the engine.
        RequestSession session = (RequestSession) EgretContext.get("net_context");
        if (session != null) {
            // requestId travels with the callbacks so the engine can match each reply to its
            // request.
            session.submit(new HttpRequestJob(url, headerJson, method, body, new NativeCallbacks(binary, requestId)));
        }
    }

    /**
     * Saves the response to savePath; an md5 that is not null or empty must match the file.
     */
    public static void download(final int requestId, final String url, final String savePath, final String md5) {
        // As in request, with no session nothing is downloaded and nothing is reported.
        RequestSession session = (RequestSession) EgretContext.get("net_context");
        if (session != null) {
            session.submit(new Task() {
                @Override
                public void execute(CancelChecker checker) {
                    // The task's checker is handed to the request so the download can learn it was
                    // cancelled.
                    new HttpRequest.Builder(url)
                            .setFilePath(savePath)
                            .setMd5(md5)
                            .setCancelChecker(checker)
                            .setListener(new DownloadListener(requestId))
                            .build()
                            .start();
                }
            });
        }
    }
}
