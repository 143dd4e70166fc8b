/*
 * Lazily builds one DefaultHttpClient and hands every caller the same instance. The first call
 * sets the timeouts, HTTP/1.1, the http and https schemes and a thread-safe connection manager. It
 * then registers login credentials and publishes the client in a volatile field. A lock on the
 * singleton ensures the client is created only once, even when threads race.
 */
package com.jalsalix.plusgps.net;

import com.jalsalix.oneplussdk.net.ServerConfig;

import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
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
 * Factory for a shared, thread-safe DefaultHttpClient instance.
 */
public final class HttpClientFactory {

    // Number of connections per route
    private static final int MAX_CONN_PER_ROUTE = 1;

    // Connection and socket timeouts
    private static final int CONN_TIMEOUT = 30000;
    /**
     * Both timeouts are in milliseconds, so 30000 means 30 seconds.
     */
    private static final int SOCKET_TIMEOUT = 30000;

    /**
     * Created eagerly, this instance serves as both the holder of the client and the lock object.
     */
    private static final HttpClientFactory INSTANCE = new HttpClientFactory();

    /**
     * Volatile, so a thread that reads a non-null value on the unlocked fast path also sees the
     * fully configured client.
     */
    private volatile DefaultHttpClient client;

    private HttpClientFactory() {
    }

    /**
     * Uses double-checked locking, so calls after the first return without taking the lock.
     */
    public static DefaultHttpClient getThreadSafeHttpClient() {
        if (INSTANCE.client != null) {
            return INSTANCE.client;
        }

        synchronized (INSTANCE) {
            // Checked again under the lock, because another thread may have built the client while
            // this one waited.
            if (INSTANCE.client != null) {
                return INSTANCE.client;
            }

            final HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, CONN_TIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParams, SOCKET_TIMEOUT);
            HttpConnectionParams.setStaleCheckingEnabled(httpParams, true);
            // Disable Nagle's algorithm
            HttpConnectionParams.setTcpNoDelay(httpParams, true);
            // The total pool and the per-route limit both use the same constant of 1, so the
            // client holds at most one pooled connection.
            httpParams.setParameter(ConnManagerPNames.MAX_TOTAL_CONNECTIONS, MAX_CONN_PER_ROUTE);
            httpParams.setParameter(ConnManagerPNames.MAX_CONNECTIONS_PER_ROUTE,
                    new ConnPerRouteBean(MAX_CONN_PER_ROUTE));
            // With expect-continue off, request bodies are sent without first waiting for a 100
            // Continue reply.
            httpParams.setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);

            HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);

            final SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

            final ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);

            final DefaultHttpClient newClient = new DefaultHttpClient(cm, httpParams);

            // Credentials are added before the client is published, so no caller can receive a
            // client without them.
            configureForDevelopmentEnvironments(newClient);

            INSTANCE.client = newClient;
            return newClient;
        }
    }

    /**
     * The credentials are scoped to the production social login host on any port, and this
     * provider supplies nothing for other hosts.
     */
    private static void configureForDevelopmentEnvironments(final DefaultHttpClient client) {

        // These credentials apply to the production social login host only, on any port.
        client.getCredentialsProvider().setCredentials(new AuthScope(
                        ServerConfig.PRODUCTION.getSocialLoginHost().getHostName(), AuthScope.ANY_PORT),
                new UsernamePasswordCredentials("YOUR_USERNAME", "YOUR_PASSWORD"));
    }
}
