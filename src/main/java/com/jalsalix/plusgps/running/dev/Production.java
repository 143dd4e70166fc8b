/*
 * Production environment with a fixed name, a fixed app id and the SDK's PRODUCTION server config.
 * Each getClientConfig call builds a new ClientConfig that pairs fixed client and credential
 * values with the device's current default locale string, so a locale change shows up on the next
 * call.
 */
package com.jalsalix.plusgps.running.dev;

import com.jalsalix.oneplussdk.net.ClientConfig;
import com.jalsalix.oneplussdk.net.ServerConfig;

import java.util.Locale;

import org.apache.http.auth.UsernamePasswordCredentials;

public class Production extends NikeServiceHost {

    public static final String FACEBOOK_APPID_PROD = "YOUR_FACEBOOK_APP_ID";

    @Override
    public String getName() {
        return "PRODUCTION";
    }

    @Override
    public String getAppId() {
        return "NIKEPLUSGPS";
    }

    @Override
    public ServerConfig getServerConfig() {
        return ServerConfig.PRODUCTION;
    }

    @Override
    public ClientConfig getClientConfig() {
        return new ClientConfig("RUNNING_ANDROID", "YOUR_CLIENT_ID",
                "YOUR_CLIENT_SECRET", Locale.getDefault().toString(), new UsernamePasswordCredentials("YOUR_USERNAME", "YOUR_PASSWORD"));
    }
}
