/*
 * Replaces the default SSL socket factory of HttpsURLConnection with one whose trust decisions
 * come from PlatformTrustManager, so HTTPS connections opened afterwards, including HttpRequest's,
 * use it.
 */
package org.egret.runtime.net;

import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public class TrustAllSsl {

    private static boolean sslInstalled = false;

    /**
     * Accepts a host only when the platform default verifier does.
     */
    public static final HostnameVerifier ALLOW_ALL_HOSTNAMES = new PlatformHostnameVerifier();

    public static void installTrustAllSsl() {
        if (sslInstalled) {
            return;
        }
        // The flag is set before the attempt, so a failure is logged and never retried.
        sslInstalled = true;
        TrustManager[] trustManagers = new TrustManager[]{new PlatformTrustManager()};
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustManagers, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
