/*
 * Maps each supported app platform to the lowercase token string returned by getToken.
 */
package com.jalsalix.shared.net.core.notifications.v3;

public enum AppPlatform {

    IOS("ios"),
    ANDROID("android");

    private final String mToken;

    AppPlatform(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }
}
