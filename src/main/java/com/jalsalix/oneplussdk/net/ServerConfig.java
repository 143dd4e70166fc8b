/*
 * Bundles the API host, the social-login host and a Facebook app id for one server environment,
 * and checks all three when it is built. PRODUCTION is the ready-made instance.
 */
package com.jalsalix.oneplussdk.net;

import org.apache.commons.lang3.Validate;
import org.apache.http.HttpHost;

public class ServerConfig {

    private static final String HTTPS = "https";

    private static final String HTTP = "http";

    private static final String NIKE_FACEBOOK_PRODUCTION_APP_ID = "YOUR_FACEBOOK_APP_ID";

    /**
     * Port 0 gives no explicit port: URIUtils.createURI, which the request builders use, adds a
     * port only when it is above zero, so URIs fall back to the https default.
     */
    public static final ServerConfig PRODUCTION = new ServerConfig(
            new HttpHost("api.example", 0, HTTPS),
            new HttpHost("secure-login.example", 0, HTTPS), NIKE_FACEBOOK_PRODUCTION_APP_ID);

    private final HttpHost apiHost;

    private final HttpHost socialLoginHost;

    private String facebookAppId;

    /**
     * A null host throws NullPointerException from Validate.notNull. A null id throws
     * NullPointerException and an empty one IllegalArgumentException, so no instance can exist
     * with a missing value.
     */
    public ServerConfig(HttpHost apiHost, HttpHost socialLoginHost, String facebookAppId) {
        Validate.notNull(apiHost, "Server Config apiHost cannot be null");
        Validate.notNull(socialLoginHost,
                "Server Config socialLoginHost cannot be null");
        Validate.notEmpty(facebookAppId, "facebookAppId cannot be null or empty");
        this.apiHost = apiHost;
        this.socialLoginHost = socialLoginHost;
        this.facebookAppId = facebookAppId;
    }

    public HttpHost getApiHost() {
        return apiHost;
    }

    public HttpHost getSocialLoginHost() {
        return socialLoginHost;
    }

    public String getFacebookAppId() {
        return facebookAppId;
    }
}
