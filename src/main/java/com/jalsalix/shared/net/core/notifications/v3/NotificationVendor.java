/*
 * Pairs the single notification vendor constant with the lowercase token getToken returns.
 */
package com.jalsalix.shared.net.core.notifications.v3;

public enum NotificationVendor {

    UA("ua");

    private final String mToken;

    NotificationVendor(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }
}
