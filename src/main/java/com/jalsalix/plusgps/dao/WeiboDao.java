/*
 * Keeps the Weibo account and sharing options in shared preferences: the access token and secret,
 * the display name, and flags for auto-share, map, link, connection, first post and pace.
 * getInstance builds one instance from the application context with double-checked locking. Each
 * accessor reads or commits exactly one key with a fixed default, and there are no checks across
 * keys. Changing any key string leaves the values already stored under the old key unread.
 */
package com.jalsalix.plusgps.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalsalix.plusgps.dataprovider.OnePlusNikePlusApplication;
import com.jalsalix.plusgps.model.social.SocialUser;

public class WeiboDao {

    /**
     * Protected, but the only constructor is private, so only this class builds instances.
     */
    protected final SharedPreferences sharedPreferences;

    // Entity IDs.
    private static final String ID_SHARE_WEIBO_TOKEN = "share.weibo.token";
    private static final String ID_SHARE_WEIBO_TOKEN_SECRET = "share.weibo.tokenSecret";
    private static final String ID_SHARE_WEIBO_DISPLAY_NAME = "share.weibo.displayName";
    private static final String ID_SHARE_WEIBO_AUTOSHARE = "settings_share_weibo_autoshare";
    private static final String ID_SHARE_WEIBO_SHARE_MAP = "share.weibo.shareMap";
    private static final String ID_SHARE_WEIBO_CONNECTED = "settings_share_connect_weibo";
    private static final String ID_SHARE_WEIBO_SHARE_LINK = "share.weibo.shareLink";
    private static final String ID_SHARE_FIRST_WEIBO_POST = "share.weibo.isFirstPost";
    private static final String ID_SHARE_WEIBO_INCLUDE_PACE = "share.weibo.includePace";

    /**
     * Volatile, so the unlocked check in getInstance sees a fully built instance.
     */
    private static volatile WeiboDao sInstance;

    public static WeiboDao getInstance(Context context) {
        if (sInstance != null) {
            return sInstance;
        }

        // Rechecked under the lock so that threads racing past the first check build only one
        // instance.
        synchronized (sLock) {
            if (sInstance != null) {
                return sInstance;
            }

            // The application context is kept so the singleton does not hold the caller's
            // shorter-lived context.
            sInstance = new WeiboDao(context.getApplicationContext());
            return sInstance;
        }
    }

    /**
     * Private to allow for singleton pattern.
     */
    private WeiboDao(Context context) {
        sharedPreferences = OnePlusNikePlusApplication.getSharedPrefs(context);
    }

    // access token
    public String getAccessToken() {
        // The token and its secret default to the empty string, not null, when nothing is stored,
        // so callers test for emptiness rather than null.
        return sharedPreferences.getString(ID_SHARE_WEIBO_TOKEN, "");
    }

    public void setAccessToken(String value) {
        sharedPreferences.edit().putString(ID_SHARE_WEIBO_TOKEN, value).commit();
    }

    // token secret
    public String getAccessTokenSecret() {
        return sharedPreferences.getString(ID_SHARE_WEIBO_TOKEN_SECRET, "");
    }

    public void setAccessTokenSecret(String value) {
        sharedPreferences.edit().putString(ID_SHARE_WEIBO_TOKEN_SECRET, value).commit();
    }

    // User name
    public SocialUser getUser() {
        // Rebuilt from the stored display name alone, giving a user named "" before any setUser
        // call.
        return new SocialUser(sharedPreferences.getString(ID_SHARE_WEIBO_DISPLAY_NAME, ""));
    }

    public void setUser(SocialUser value) {
        // Only getName() is persisted.
        sharedPreferences.edit().putString(ID_SHARE_WEIBO_DISPLAY_NAME, value.getName()).commit();
    }

    // Auto share
    public boolean isAutoShareEnabled() {
        // Auto-share, map, connection and link flags all default to false until set.
        return sharedPreferences.getBoolean(ID_SHARE_WEIBO_AUTOSHARE, false);
    }

    public void setAutoShareEnabled(boolean value) {
        sharedPreferences.edit().putBoolean(ID_SHARE_WEIBO_AUTOSHARE, value).commit();
    }

    // Map share
    public boolean isMapShareEnabled() {
        return sharedPreferences.getBoolean(ID_SHARE_WEIBO_SHARE_MAP, false);
    }

    public void setMapShareEnabled(boolean value) {
        sharedPreferences.edit().putBoolean(ID_SHARE_WEIBO_SHARE_MAP, value).commit();
    }

    // Weibo is linked
    public boolean isConnected() {
        return sharedPreferences.getBoolean(ID_SHARE_WEIBO_CONNECTED, false);
    }

    public void setIsConnected(boolean value) {
        sharedPreferences.edit().putBoolean(ID_SHARE_WEIBO_CONNECTED, value).commit();
    }

    // link share
    public boolean isLinkShareEnabled() {
        return sharedPreferences.getBoolean(ID_SHARE_WEIBO_SHARE_LINK, false);
    }

    public void setLinkShareEnabled(boolean value) {
        sharedPreferences.edit().putBoolean(ID_SHARE_WEIBO_SHARE_LINK, value).commit();
    }

    // first post
    public boolean isFirstPost() {
        // The first-post flag defaults to true until it is set.
        return sharedPreferences.getBoolean(ID_SHARE_FIRST_WEIBO_POST, true);
    }

    public void setFirstPost(boolean value) {
        sharedPreferences.edit().putBoolean(ID_SHARE_FIRST_WEIBO_POST, value).commit();
    }

    // Include pace
    public boolean includePace() {
        // Pace inclusion defaults to true.
        return sharedPreferences.getBoolean(ID_SHARE_WEIBO_INCLUDE_PACE, true);
    }

    public void setIncludePace(boolean value) {
        sharedPreferences.edit().putBoolean(ID_SHARE_WEIBO_INCLUDE_PACE, value).commit();
    }

    // singleton lock object
    private static final Object sLock = new Object();
}
