package org.egret.runtime.nest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.egret.android.util.FileUtil;
import org.egret.egretframeworknative.EgretContext;
import org.egret.runtime.net.HttpRequest;

public class NetClass2 {
    /**
     * A GET on the calling thread: the response body, or "" when the request fails.
     */
    public String getRequest(String url) {
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(HttpRequest.timeoutMs);
            connection.setReadTimeout(HttpRequest.timeoutMs);
            if (connection.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
                return "";
            }
            in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            FileUtil.copyStream(in, out);
            return out.toString("UTF-8");
        } catch (Exception e) {
            EgretContext.error("NetClass2", "request failed: " + e);
            return "";
        } finally {
            FileUtil.closeQuietly(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
