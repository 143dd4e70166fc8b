/*
 * Stand-in for com.facebook.TokenCachingStrategy of the Facebook Android SDK 3.x (sign-in
 * service): where a Session keeps its token. The static helpers read and write a token's parts in
 * a Bundle.
 */
package com.facebook;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public abstract class TokenCachingStrategy {

    private static final String TOKEN_KEY = "com.facebook.TokenCachingStrategy.Token";
    private static final String EXPIRATION_DATE_KEY = "com.facebook.TokenCachingStrategy.ExpirationDate";
    private static final String PERMISSIONS_KEY = "com.facebook.TokenCachingStrategy.Permissions";

    public abstract Bundle load();

    public abstract void save(Bundle bundle);

    public abstract void clear();

    public static String getToken(Bundle bundle) {
        return bundle.getString(TOKEN_KEY);
    }

    public static void putToken(Bundle bundle, String token) {
        bundle.putString(TOKEN_KEY, token);
    }

    public static long getExpirationMilliseconds(Bundle bundle) {
        return bundle.getLong(EXPIRATION_DATE_KEY);
    }

    public static void putExpirationMilliseconds(Bundle bundle, long milliseconds) {
        bundle.putLong(EXPIRATION_DATE_KEY, milliseconds);
    }

    public static void putPermissions(Bundle bundle, List<String> permissions) {
        bundle.putStringArrayList(PERMISSIONS_KEY, new ArrayList<String>(permissions));
    }
}
