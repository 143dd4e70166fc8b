package com.jalsalix.networking.request.config;

import com.octo.android.robospice.retry.DefaultRetryPolicy;

/**
 * Connection settings shared by every network request: host, app id, access token and locale are
 * filled in by the provider before the request runs; timeout, retries and time to live keep their
 * defaults.
 */
public class NetworkRequestConfig {
    /**
     * Socket and connection timeout in ms, as the shared HTTP client's own default.
     */
    private static final int DEFAULT_TIMEOUT = 30000;
    /**
     * Throttle window in ms, as the provider's own starting window.
     */
    private static final long DEFAULT_TIME_TO_LIVE = 5000l;

    private String host;
    private String appId;
    private String accessToken;
    private String locale;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public Integer getTimeout() {
        return DEFAULT_TIMEOUT;
    }

    public int getRetries() {
        return DefaultRetryPolicy.DEFAULT_RETRY_COUNT;
    }

    public long getTimeToLive() {
        return DEFAULT_TIME_TO_LIVE;
    }
}
