/*
 * Performs one blocking HTTP GET or POST over HttpURLConnection and reports through a
 * RequestListener. Builder collects the settings; start then either buffers the whole body in
 * memory and hands it to onData, or streams it into a temporary file beside savePath, renames it
 * into place and hands onData null. Both paths share readResponse, which sends headers and body,
 * reports response headers as JSON, rejects error statuses, copies the body in 8 KB chunks with
 * progress and cancellation checks, and finally checks an optional MD5. Any exception ends in
 * onError with a formatted message.
 */
package org.egret.runtime.net;

import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

import org.egret.android.util.FileUtil;
import org.egret.android.util.Md5Util;
import org.egret.egretframeworknative.EgretContext;
import org.egret.runtime.executor.CancelChecker;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest {

    /**
     * Used as both the connect and the read timeout; being static and public, a change affects
     * every request started afterwards.
     */
    public static int timeoutMs = 30 * 1000;

    private final byte[] body;
    private final String url;
    private final String method;
    /**
     * Same map object as the Builder's, so headers added to the Builder after build still reach
     * this request; setRequestHeaders casts each key and value to String.
     */
    private final HashMap headers;
    private final RequestListener listener;
    private final String savePath;
    /**
     * Expected hex MD5 of the response body; null or empty skips the check, and the comparison
     * ignores case.
     */
    private final String md5;
    private final CancelChecker cancelChecker;

    /**
     * Created per run by execute or saveToFile only when md5 is non-null, before readResponse;
     * updateDigest depends on that order.
     */
    private MessageDigest digest;

    private HttpRequest(Builder builder) {
        this.url = builder.url;
        this.body = builder.body;
        this.method = builder.method;
        this.headers = builder.headers;
        this.listener = builder.listener;
        this.savePath = builder.filePath;
        this.md5 = builder.md5;
        this.cancelChecker = builder.cancelChecker;
    }

    /**
     * Joins one header's values, e.g. ["gzip", "br"] with ", " gives "gzip, br"; a null or empty
     * list gives an empty string.
     */
    private String join(List parts, String delim) {
        if (parts == null || parts.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        builder.append((String) parts.get(0));
        for (int i = 1; i < parts.size(); i++) {
            builder.append(delim);
            builder.append((String) parts.get(i));
        }
        return builder.toString();
    }

    /**
     * Turns the connection's header map into a JSON object of name to joined values, e.g.
     * {Content-Type=[text/html]} becomes {"Content-Type":"text/html"}; a null map gives "{}".
     */
    private String toJson(Map map) throws JSONException {
        JSONObject object = new JSONObject();
        if (map == null) {
            return object.toString();
        }
        Set<Map.Entry> set = map.entrySet();
        for (Map.Entry entry : set) {
            // HttpURLConnection reports the status line under a null key, and JSON keys cannot be
            // null, so such entries are skipped.
            if (entry.getKey() != null) {
                object.put((String) entry.getKey(), join((List) entry.getValue(), ", "));
            }
        }
        return object.toString();
    }

    /**
     * Parameters arrive as (total, finished) but the listener takes (finished, total), so callers
     * pass the total first.
     */
    private void notifyProgress(int totalSize, int finishedSize) {
        if (listener != null) {
            listener.onProgress(finishedSize, totalSize);
        }
    }

    /**
     * Static and synchronized so concurrent saves create directories one at a time; mkdirs returns
     * false when another creator got there first, so existence is checked once more before
     * failing.
     */
    private static synchronized void ensureDir(File dir) throws Exception {
        if (!dir.exists() && !dir.mkdirs() && !dir.exists()) {
            throw new Exception("fails to make dir " + dir.getAbsolutePath());
        }
    }

    private void readResponse(OutputStream outputStream) throws Exception {
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        try {
            // Requests to one fixed address are logged with a fixed text instead of their URL.
            String urlLog = String.format("request:%s", url);
            if (urlLog.indexOf("http://runtime.statistics.egret.com/runtimeStat.php") != -1) {
                EgretContext.info("HttpRequest", "http test");
            } else {
                EgretContext.info("HttpRequest", urlLog);
            }
            URL urlServer = new URL(url);

            boolean isDebug = url.indexOf("http://api-egret.wild.egret.com/er1/api ") != -1;

            //检测connection类型
            if (urlServer.getProtocol().toUpperCase().equals("HTTPS")) {
                // HTTPS connections take the default SSL socket factory, which
                // TrustAllSsl.installTrustAllSsl replaces if it ran earlier.
                connection = (HttpsURLConnection) urlServer.openConnection();
            } else {
                connection = (HttpURLConnection) urlServer.openConnection();
            }
            // Timeouts and request headers must be set before the connection opens; writeBody and
            // checkResponse are the calls that actually connect.
            checkCancelled();
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            setRequestHeaders(connection);
            writeBody(connection);
            checkResponse(connection);
            // getContentLength gives -1 when the server sends no length; that value is forwarded
            // unchanged as the progress total.
            int totalLength = connection.getContentLength();
            inputStream = connection.getInputStream();
            checkCancelled();
            int cur = 0;
            int finishedLength = 0;
            byte[] buffer = new byte[8 * 1024];
            ByteArrayOutputStream out = null;
            if (isDebug) out = new ByteArrayOutputStream();
            // read returns -1 at end of stream; since cancellation is checked once per chunk, it
            // takes effect between reads, not during a blocked read.
            while ((cur = inputStream.read(buffer)) > 0) {
                checkCancelled();
                outputStream.write(buffer, 0, cur);
                updateDigest(buffer, cur);
                finishedLength += cur;
                // For a 20000-byte body read in full buffers, the listener sees 8192, 16384 and
                // 20000 out of 20000.
                notifyProgress(totalLength, finishedLength);
                if (isDebug && totalLength > 0)
                    out.write(buffer, 0, cur);
            }


            // for test start
            if (isDebug) {
                out.flush();
                String debugStr = out.toString();
                byte[] debugData = out.toByteArray();

                StringBuffer buf = new StringBuffer();
                for (int i = 0; debugData != null && i < debugData.length; i++) {
                    buf.append(String.valueOf(debugData[i]) + ",");
                }
                EgretContext.debug("HttpRequest", "debugStr = " + debugStr + "; debugData = {" + buf.toString() + "};");
                out.close();
            }
            // for test end

            verifyMd5();
        } finally {
            // Runs on success and failure alike, so the connection is released whatever was
            // thrown.
            if (connection != null) {
                connection.disconnect();
            }

            FileUtil.closeQuietly(inputStream);
        }
    }

    /**
     * Builds e.g. "error:404 expected: request <url>", plus " -> <savePath>" in file mode; a null
     * exception message prints as "null". The listener gets the text prefixed with "HttpRequest:".
     */
    private void onError(String eMsg) {
        String errorMsg = String.format("error:%s expected: request %s", eMsg, url);
        if (savePath != null) {
            errorMsg = String.format("%s -> %s", errorMsg, savePath);
        }
        if (errorMsg.indexOf("http://runtime.statistics.egret.com/runtimeStat.php") != -1) {
            EgretContext.info("HttpRequest", "http test error");
        } else {
            EgretContext.error("HttpRequest", errorMsg);
        }
        if (listener != null) {
            listener.onError("HttpRequest:" + errorMsg);
        }
    }

    private void setRequestHeaders(HttpURLConnection connection) {
        if (headers == null) {
            return;
        }
        Set<Map.Entry> entry = headers.entrySet();
        for (Map.Entry item : entry) {
            connection.setRequestProperty((String) item.getKey(), (String) item.getValue());
        }
    }

    /**
     * buffer is the whole body in memory mode and null in file mode; the request body is decoded
     * with the platform charset only for the log line.
     */
    private void onSuccess(byte[] buffer) {
        String bodyMsg = body != null ? new String(body) : "null";
        String successMsg = String.format("success:%s data= \"%s\", method = %s ", url, bodyMsg, method);
        if (savePath != null) {
            successMsg = String.format("%s -> %s", successMsg, savePath);
        }
        if (successMsg.indexOf("http://runtime.statistics.egret.com/runtimeStat.php") != -1) {
            EgretContext.info("HttpRequest", "http test success");
        } else {
            EgretContext.info("HttpRequest", successMsg);
        }
        if (listener != null) {
            listener.onData(buffer);
        }
    }

    private void updateDigest(byte[] buffer, int len) {
        if (md5 == null) {
            return;
        }
        digest.update(buffer, 0, len);
    }

    private File createTempFile(File saveDir) {
        // A random name in the target's own directory keeps the later rename within one directory
        // and keeps parallel saves to the same target apart.
        String fileName = UUID.randomUUID().toString();
        return new File(saveDir, fileName);
    }

    /**
     * In-memory mode: the entire response is held in a ByteArrayOutputStream. Any exception,
     * including cancellation or an MD5 mismatch, becomes onError, possibly after onResponseHeader
     * has already fired.
     */
    private void execute() {
        try {
            if (md5 != null) {
                digest = MessageDigest.getInstance("MD5");
            }
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            readResponse(output);
            output.close();
            onSuccess(output.toByteArray());
        } catch (Exception exception) {
            exception.printStackTrace();
            onError(exception.getMessage());
        }
    }

    private void writeBody(HttpURLConnection connection) throws Exception {
        OutputStream outputStream = null;
        // Only a POST with a body writes anything; a GET, or a POST without a body, sends no
        // request body.
        if (method.equalsIgnoreCase("POST") && this.body != null) {
            try {
                // setDoOutput must come before getOutputStream, which opens the connection.
                connection.setDoOutput(true);
                outputStream = connection.getOutputStream();
                checkCancelled();
                outputStream.write(body);
            } finally {
                FileUtil.closeQuietly(outputStream);
            }
        }
    }

    /**
     * File mode: the rename onto savePath is reached only after the status check, the copy loop
     * and the MD5 check have all passed; any earlier failure leaves the temp file to be deleted in
     * finally.
     */
    private void saveToFile() {
        FileOutputStream fileOutputStream = null;
        File tempFile = null;
        try {
            if (md5 != null) {
                digest = MessageDigest.getInstance("MD5");
            }
            File saveTarget = new File(savePath);
            File saveDir = saveTarget.getParentFile();
            ensureDir(saveDir);
            tempFile = createTempFile(saveDir);
            fileOutputStream = new FileOutputStream(tempFile);
            readResponse(fileOutputStream);
            // Closed before the rename so that all bytes are flushed into the temp file.
            fileOutputStream.close();
            if (!FileUtil.renameFile(tempFile, saveTarget)) {
                throw new Exception("fails to save " + saveTarget.getAbsolutePath());
            }
            // The listener gets null data here; the file at savePath holds the body.
            onSuccess(null);
        } catch (Exception exception) {
            onError(exception.getMessage());
        } finally {
            FileUtil.closeQuietly(fileOutputStream);
            // After a successful rename nothing is left under the temp name; otherwise the partial
            // file goes.
            if (tempFile != null) {
                tempFile.delete();
            }
        }
    }

    private void checkResponse(HttpURLConnection connection) throws Exception {
        if (listener != null) {
            // Headers are reported before the status is checked, so listeners receive them even
            // for error responses.
            String header = toJson(connection.getHeaderFields());
            listener.onResponseHeader(header);
        }
        // Status 0 or any code from 400 up throws with the code as its message, e.g. 404 gives
        // "404", which onError then formats.
        if (connection.getResponseCode() == 0 || connection.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
            throw new Exception(String.valueOf(connection.getResponseCode()));
        }
    }

    private void verifyMd5() throws Exception {
        if (md5 == null || md5.isEmpty()) {
            return;
        }
        // digest() finishes the hash, and comparing the hex form ignoring case lets both uppercase
        // and lowercase expected values match.
        if (!md5.equalsIgnoreCase(Md5Util.toHex(digest.digest()))) {
            throw new Exception("md5 does not match");
        }
    }

    private void checkCancelled() throws Exception {
        // Polled at fixed points in readResponse and writeBody; the exception message reaches
        // onError like any other failure.
        if (cancelChecker.isCancelled()) {
            throw new Exception("User cancells to request");
        }
    }

    /**
     * Runs synchronously on the calling thread until the request ends; a non-null savePath selects
     * file mode over in-memory mode.
     */
    public void start() {
        if (savePath != null) {
            saveToFile();
        } else {
            execute();
        }
    }

    public static class Builder {
        private final String url;
        private byte[] body;
        private String method;
        private String filePath;
        private String md5;
        private RequestListener listener;
        private CancelChecker cancelChecker;
        private HashMap headers;

        /**
         * Defaults: GET, a CancelFlag as checker, and a "Connection: close" header on API levels
         * above HONEYCOMB_MR2.
         */
        public Builder(String url) {
            this.url = url;
            this.method = "GET";
            this.cancelChecker = new CancelFlag(this);
            this.headers = new HashMap();

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
                this.headers.put("Connection", "close");
            }
        }

        /**
         * Any value other than a case-insensitive GET, including null or "PUT", becomes POST.
         */
        public Builder setMethod(String method) {
            if ("GET".equalsIgnoreCase(method)) {
                this.method = "GET";
            } else {
                this.method = "POST";
            }
            return this;
        }

        public Builder setBody(byte[] body) {
            this.body = body;
            return this;
        }

        /**
         * Merges into the defaults, so a caller's Connection header overrides the built-in one;
         * null is ignored.
         */
        public Builder setHeaders(HashMap headers) {
            if (headers != null) {
                this.headers.putAll(headers);
            }
            return this;
        }

        public Builder setFilePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public Builder setMd5(String md5) {
            this.md5 = md5;
            return this;
        }

        public Builder setListener(RequestListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Replaces the default CancelFlag; build uses whatever was set last.
         */
        public Builder setCancelChecker(CancelChecker cancelChecker) {
            this.cancelChecker = cancelChecker;
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}
