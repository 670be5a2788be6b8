/*
 * Supplies a TLS socket factory and a hostname verifier that both defer to the platform defaults.
 * PlatformTrustManager wraps the first trust manager from the default TrustManagerFactory, which
 * is loaded from the system trust store. Every certificate check is forwarded to that trust
 * manager. createSSLSocketFactory builds a TLS context around it, and PlatformHostnameVerifier
 * forwards to HttpsURLConnection's default verifier.
 */
package com.pelvador.httpclient.utils;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class NetWorkUtils {
    public static SSLSocketFactory createSSLSocketFactory() {
        SSLSocketFactory ssfFactory = null;
        // If the context lookup, the trust manager's constructor or init throws, the exception is
        // dropped and null is returned, so callers must handle a null factory.
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            // A null key-manager array means no client certificate is offered.
            sc.init(null, new TrustManager[]{new PlatformTrustManager()}, new SecureRandom());
            ssfFactory = sc.getSocketFactory();
        } catch (Exception e) {
        }
        return ssfFactory;
    }

    /** Checks certificates with the platform's default trust manager (the system's trusted CAs). */
    public static class PlatformTrustManager implements X509TrustManager {
        private final X509TrustManager platform;

        public PlatformTrustManager() throws GeneralSecurityException {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Passing a null KeyStore makes the factory load the system default trust store.
            factory.init((KeyStore) null);
            // The cast throws if the first manager is not an X509TrustManager, and that exception
            // leaves the constructor.
            platform = (X509TrustManager) factory.getTrustManagers()[0];
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            platform.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            platform.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return platform.getAcceptedIssuers();
        }

    }

    /** Checks the host name with the platform's default host name verifier. */
    public static class PlatformHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            // The default is fetched on each call, so a later
            // HttpsURLConnection.setDefaultHostnameVerifier is honoured.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }

    }
}
