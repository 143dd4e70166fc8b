/*
 * Checks the host catalog that NikeServiceHostConfiguration.getInstance builds for the
 * application. It expects exactly two hosts, with production as the current one, and a "local"
 * entry found by name. For each, it checks the API host and the social login host, each as a host,
 * port and scheme.
 */
package com.jalsalix.plusgps.common.net.hosts;

import static org.junit.Assert.assertEquals;

import com.jalsalix.oneplussdk.net.ServerConfig;

import org.apache.http.HttpHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The shipped catalog assets/environments.xml, decrypted by the code's own PasswordCipher.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NikeServiceHostConfigurationTest {

    @Test
    public void catalogLoadsProductionFirstAndThisMachine() {
        NikeServiceHostConfiguration configuration =
                NikeServiceHostConfiguration.getInstance(RuntimeEnvironment.getApplication());

        // The catalog must hold exactly two entries, so one more host in the catalog changes this
        // count.
        assertEquals(2, configuration.available().size());
        // With no argument, get() returns the current selection, which starts as the PRODUCTION
        // entry.
        assertEquals("PRODUCTION", configuration.get().getName());
        ServerConfig production = configuration.get().getServerConfig();
        assertEquals(new HttpHost("api.example", 443, "https"), production.getApiHost());
        assertEquals(new HttpHost("secure-login.example", 443, "https"), production.getSocialLoginHost());
        assertEquals("RUNNING_ANDROID", configuration.get().getClientConfig().getAppId());

        // get(String) looks a host up by name; the local entry points both its API and its login
        // at plain http on loopback port 18080.
        ServerConfig local = configuration.get("local").getServerConfig();
        assertEquals(new HttpHost("127.0.0.1", 18080, "http"), local.getApiHost());
        assertEquals(new HttpHost("127.0.0.1", 18080, "http"), local.getSocialLoginHost());
    }
}
