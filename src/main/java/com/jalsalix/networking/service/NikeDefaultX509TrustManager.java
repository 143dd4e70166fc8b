/*
 * Implements X509TrustManager by forwarding the client check, the server check and the
 * accepted-issuers query to the platform's default X509 trust manager. The constructor finds that
 * delegate and stores it in a static field, so each new instance replaces the delegate for all
 * instances.
 */
package com.jalsalix.networking.service;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class NikeDefaultX509TrustManager implements X509TrustManager
{
   
    private static final String TAG = NikeDefaultX509TrustManager.class.getSimpleName();

    private static final X509Certificate[] AcceptedIssuers = new X509Certificate[0];
    private static TrustManager defaultTrustManager;

    /**
     * Constructor for TrustManager that loads trusted system X509Trust Managers
     *
     */
    public NikeDefaultX509TrustManager() throws KeyStoreException, NoSuchAlgorithmException
    {

        // Uses the default trust algorithm of the running platform.
        final TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory
                .getDefaultAlgorithm());

        // A null KeyStore makes the factory fall back to the system's default trusted
        // certificates.
        factory.init((KeyStore) null);
        defaultTrustManager = findX509TrustManager(factory);

        // Fails construction when the factory offers no X509 manager to delegate to.
        if (defaultTrustManager == null)
        {
            throw new IllegalStateException("Couldn't find X509TrustManager");
        }

    }

    /**
     * Returns the first X509TrustManager in the factory's order, or null if there is none.
     */
    static X509TrustManager findX509TrustManager(TrustManagerFactory factory)
    {
        X509TrustManager result = null;
        TrustManager[] trustManagers = factory.getTrustManagers();
        for (int i = 0; i < trustManagers.length; i++)
        {
            if (trustManagers[i] instanceof X509TrustManager)
            {
                result = (X509TrustManager) trustManagers[i];
                break;
            }
        }
        return result;
    }

    /**
     * The casts are required because the delegate field is declared with the general TrustManager
     * type.
     */
    @Override
    public void checkClientTrusted(X509Certificate[] cert, String authType) throws CertificateException
    {
        
        ((X509TrustManager) defaultTrustManager).checkClientTrusted(cert, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] cert, String authType) throws CertificateException
    {
        
        ((X509TrustManager) defaultTrustManager).checkServerTrusted(cert, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers()
    {
        
        return ((X509TrustManager) defaultTrustManager).getAcceptedIssuers();
    }
}
