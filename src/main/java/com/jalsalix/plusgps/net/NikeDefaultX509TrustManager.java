package com.jalsalix.plusgps.net;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * A {@link X509TrustManager} that delegates all checks to the platform's default X509 trust manager.
 */
public class NikeDefaultX509TrustManager implements X509TrustManager {

    private static final String TAG = NikeDefaultX509TrustManager.class.getSimpleName();
    /**
     * Static, so each new instance replaces the delegate that every instance uses.
     */
    private static TrustManager defaultTrustManager;
    private static final X509Certificate[] AcceptedIssuers =
            new X509Certificate[0];

    /**
     * Constructor for NikeDefaultX509TrustManager.
     * @throws KeyStoreException KeyStoreException
     * @throws NoSuchAlgorithmException  NoSuchAlgorithmException
     */
    public NikeDefaultX509TrustManager() throws KeyStoreException, NoSuchAlgorithmException {

        final String algorithm = TrustManagerFactory.getDefaultAlgorithm();
        final TrustManagerFactory tmf  = TrustManagerFactory.getInstance(algorithm);
        // A null KeyStore makes the factory use the platform's default trusted certificate store.
        tmf.init((KeyStore)null);

        defaultTrustManager = findX509TrustManager(tmf);
        // The factory may return no X509 trust manager. Failing here surfaces that at construction
        // instead of at the first handshake.
        if (defaultTrustManager == null) {
            throw new IllegalStateException("Couldn't find X509TrustManager");
        }
    }

    /**
     * Helper function which will get an X509 Trust Manager from the TrustManager factory.
     *
     * @param tmf - TrustManager factory
     * @return X509TrustManager or null if unable to find one
     */
    static X509TrustManager findX509TrustManager(final TrustManagerFactory tmf) {
        X509TrustManager x509Tm = null;
        final TrustManager tms[] = tmf.getTrustManagers();
        // Takes the first X509TrustManager found and ignores any later ones; returns null for an
        // empty array.
        for (int i = 0; i < tms.length; i++) {
            if (tms[i] instanceof X509TrustManager) {
                x509Tm = (X509TrustManager)tms[i];
                break;
            }
        }

        return x509Tm;
    }

    /**
     * Delegates each check; a CertificateException from the delegate passes through unchanged.
     */
    @Override
    public void checkClientTrusted(final X509Certificate[] certificates, final String s)
            throws CertificateException {
        ((X509TrustManager)defaultTrustManager).checkClientTrusted(certificates, s);
    }


    @Override
    public void checkServerTrusted(final X509Certificate[] certificates, final String s)
            throws CertificateException {
        ((X509TrustManager)defaultTrustManager).checkServerTrusted(certificates, s);
    }


    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Returns the platform delegate's issuer list.
        return ((X509TrustManager)defaultTrustManager).getAcceptedIssuers();
    }
}
