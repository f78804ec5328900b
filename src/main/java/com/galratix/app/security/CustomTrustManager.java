/*
 * An X509TrustManager that passes server-certificate checks to the platform's default trust
 * manager, which is resolved once when the class loads. checkClientTrusted does nothing, and
 * getAcceptedIssuers returns an empty array.
 */
package com.galratix.app.security;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * {@link X509TrustManager}のカスタム実装クラス.
 */
public class CustomTrustManager implements X509TrustManager {
    /**
     * Set in static initialization. If the lookup throws IllegalStateException, the class fails to
     * initialize and cannot be used.
     */
    private static final X509TrustManager defaultTrustManager = getSystemTrustManager();

    /**
     * システムのX509TrustManagerを取得する.
     */
    private static X509TrustManager getSystemTrustManager() {
        X509TrustManager tm = null;
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());

            try {
                // Initializing with a null KeyStore makes the factory use the platform's default
                // trust source.
                tmf.init((KeyStore) null);

                // If several X509TrustManager instances are returned, the last one in the array is
                // kept.
                for (TrustManager trustManager : tmf.getTrustManagers()) {
                    if (trustManager instanceof X509TrustManager) {
                        tm = (X509TrustManager) trustManager;
                    }
                }
            } catch (KeyStoreException e) {
                throw new IllegalStateException("Should never happen");
            }

            if (tm == null) {
                throw new IllegalStateException("Should never happen");
            }
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("Should never happen");
        }
        return tm;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
        // nothing.
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Throws CertificateException when the platform trust manager rejects the chain. Otherwise
        // it returns normally.
        defaultTrustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[]{};
    }
}
