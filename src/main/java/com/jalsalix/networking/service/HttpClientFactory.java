/*
 * Lazily builds one shared Apache HttpClient and hands the same instance to every caller;
 * NikeServiceRequest obtains its client here for each execution. Creation uses double-checked
 * locking on the singleton, so only the first caller pays for setup. The client has 30-second
 * connect and read timeouts, stale-connection checking, HTTP/1.1 without Expect-continue, and
 * plain and TLS schemes on ports 80 and 443. Basic credentials for the social login host are
 * attached once, right after creation.
 */
package com.jalsalix.networking.service;

import com.jalsalix.oneplussdk.net.ServerConfig;

import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Global HTTP Client factory.
 *
 */
public final class HttpClientFactory
{
    /**
     * Milliseconds, so 30000 means 30 seconds to establish a TCP connection.
     */
    private static final int CONN_TIMEOUT = 30000;
    /**
     * Milliseconds of inactivity allowed while waiting for response data before the read fails.
     */
    private static final int SOCKET_TIMEOUT = 30000;

    /**
     * Created eagerly and used both as the holder of the client and as the lock for creating it.
     */
    private static final HttpClientFactory INSTANCE = new HttpClientFactory();

    /**
     * Volatile so that a thread on the unlocked fast path sees a fully constructed client once the
     * reference is non-null.
     */
    private volatile DefaultHttpClient client;

    private HttpClientFactory()
    {
    }

    public static DefaultHttpClient getThreadSafeHttpClient()
    {

        // Fast path without locking once the client exists.
        if (INSTANCE.client != null)
        {
            return INSTANCE.client;
        }

        synchronized (INSTANCE)
        {
            // Checked again under the lock because another thread may have created the client
            // between the first check and acquiring the lock.
            if (INSTANCE.client == null)
            {
                HttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParams, CONN_TIMEOUT);
                HttpConnectionParams.setSoTimeout(httpParams, SOCKET_TIMEOUT);
                HttpConnectionParams.setStaleCheckingEnabled(httpParams, true);
                HttpConnectionParams.setTcpNoDelay(httpParams, true);

                // With one connection in total and one per route, requests through this client run
                // one at a time. A stream result that is never consumed keeps that connection
                // leased, so other callers wait for it.
                httpParams.setParameter(ConnManagerPNames.MAX_TOTAL_CONNECTIONS, 1);
                httpParams.setParameter(ConnManagerPNames.MAX_CONNECTIONS_PER_ROUTE, new ConnPerRouteBean(1));
                // Request bodies are sent at once instead of first waiting for a 100-continue
                // reply.
                httpParams.setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
                HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
                // Create and initialize scheme registry
                SchemeRegistry schemeRegistry = new SchemeRegistry();
                schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

                schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

                // Create an HttpClient with the ThreadSafeClientConnManager.
                // This connection manager must be used if more than one thread will
                // be using the HttpClient.
                ClientConnectionManager cm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);

                INSTANCE.client = new DefaultHttpClient(cm, httpParams);
                // Runs only on the creating thread, while the lock is still held.
                configureForDevelopmentEnvironments(INSTANCE.client);
            }
        }

        return INSTANCE.client;
    }

    // Sets basic credentials for the production social login host, on any port
    private static void configureForDevelopmentEnvironments(DefaultHttpClient client)
    {

        // Scoped as the SDK scopes the social login credentials, so a server on any other host
        // that asks for basic authentication receives none.
        client.getCredentialsProvider().setCredentials(
                new AuthScope(ServerConfig.PRODUCTION.getSocialLoginHost().getHostName(), AuthScope.ANY_PORT),
                new UsernamePasswordCredentials("YOUR_USERNAME", "YOUR_PASSWORD"));
    }

}
