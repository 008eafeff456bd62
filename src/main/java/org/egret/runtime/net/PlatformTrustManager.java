/*
 * Trust manager that delegates every certificate check to the platform's default X509 trust
 * manager. Each instance looks up its delegate once; when none can be loaded, client and server
 * checks throw CertificateException and no issuers are accepted, so handshakes fail rather than
 * pass.
 */
package org.egret.runtime.net;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class PlatformTrustManager implements X509TrustManager {

    private final X509TrustManager platformTrustManager = loadPlatformTrustManager();

    /**
     * Initializing with a null KeyStore makes the factory use the system default trust store; the
     * first X509TrustManager found is returned, and a lookup failure is logged and yields null.
     */
    private static X509TrustManager loadPlatformTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (platformTrustManager == null) {
            throw new CertificateException("no platform trust manager available");
        }
        platformTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain,
                                   String authType) throws CertificateException {
        if (platformTrustManager == null) {
            throw new CertificateException("no platform trust manager available");
        }
        platformTrustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        if (platformTrustManager == null) {
            // An empty array rather than null keeps callers from failing on a missing issuer list.
            return new X509Certificate[0];
        }
        return platformTrustManager.getAcceptedIssuers();
    }

}
