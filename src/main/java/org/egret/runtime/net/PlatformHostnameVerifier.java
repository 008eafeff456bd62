/*
 * Defers hostname checks to the platform default verifier captured when the class loads; it
 * rejects every host when there is none, and it refuses to delegate to itself, which would
 * recurse.
 */
package org.egret.runtime.net;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class PlatformHostnameVerifier implements HostnameVerifier {

    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return PLATFORM_VERIFIER != null && PLATFORM_VERIFIER != this
                && PLATFORM_VERIFIER.verify(hostname, session);
    }

}
