/*
 * Stand-in for com.facebook.AccessToken of the Facebook Android SDK 3.x (sign-in service): a
 * token the app already holds, with its expiry and permissions.
 */
package com.facebook;

import java.util.Date;
import java.util.List;

public final class AccessToken {

    private final String token;
    private final Date expires;
    private final List<String> permissions;

    private AccessToken(String token, Date expires, List<String> permissions) {
        this.token = token;
        this.expires = expires;
        this.permissions = permissions;
    }

    public static AccessToken createFromExistingAccessToken(String accessToken, Date expirationTime, Date lastRefreshTime,
            AccessTokenSource accessTokenSource, List<String> permissions) {
        return new AccessToken(accessToken, expirationTime, permissions);
    }

    public String getToken() {
        return token;
    }

    public Date getExpires() {
        return expires;
    }

    public List<String> getPermissions() {
        return permissions;
    }
}
