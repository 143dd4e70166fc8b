/*
 * Persists Facebook sharing state in shared preferences: an access token and its expiry, the
 * user's display name, and six boolean sharing options. It is a process-wide singleton. Each
 * setter commits one key synchronously. Defaults differ per option: first post, include pace and
 * heads-up default to true; auto-share, map sharing and cheers default to false.
 */
package com.jalsalix.plusgps.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalsalix.plusgps.dataprovider.OnePlusNikePlusApplication;
import com.jalsalix.plusgps.model.social.SocialUser;

public class FacebookDao {
    private static final String ID_SHARE_FACEBOOK_TOKEN = "share.facebook.token";
    private static final String ID_SHARE_FACEBOOK_TOKEN_EXPIRES = "share.facebook.tokenExpires";
    private static final String ID_SHARE_FACEBOOK_DISPLAY_NAME = "share.facebook.displayName";
    /**
     * Unlike the other keys, this one has no "share.facebook." prefix. Renaming any key makes its
     * stored value unreachable.
     */
    private static final String ID_SHARE_FACEBOOK_AUTOSHARE = "settings_share_auto_share_facebook";
    private static final String ID_SHARE_FACEBOOK_SHARE_MAP = "share.facebook.shareMap";
    private static final String ID_SHARE_FIRST_FACEBOOK_POST = "share.facebook.isFirstPost";
    private static final String ID_SHARE_FACEBOOK_INCLUDE_PACE = "share.facebook.includePace";
    private static final String ID_SHARE_FACEBOOK_TAGFRIENDS_HEADS_UP = "share.facebook.tagFriends.headsUp";
    private static final String ID_SHARE_FACEBOOK_CHEERS_ON = "share.facebook.cheersOn";

    /**
     * Shared preferences instance.
     */
    protected final SharedPreferences sharedPreferences;


    /**
     * Lock for use in acquiring the instance.
     */
    private static final Object sLock = new Object();

    /**
     * Instance used in the singleton pattern.
     */
    private static volatile FacebookDao sInstance;

    /**
     * Double-checked locking with a volatile field. The application context is kept, and the
     * context given on later calls is ignored.
     */
    public static FacebookDao getInstance(Context context) {
        if (sInstance != null) {
            return sInstance;
        }

        synchronized (sLock) {
            if (sInstance != null) {
                return sInstance;
            }

            sInstance = new FacebookDao(context.getApplicationContext());

            return sInstance;
        }
    }

    private FacebookDao(Context appContext) {
        sharedPreferences = OnePlusNikePlusApplication.getSharedPrefs(appContext);
    }

    /**
     * Returns null when no token has been stored.
     */
    public String getAccessToken() {
        return sharedPreferences.getString(ID_SHARE_FACEBOOK_TOKEN, null);
    }

    public void setAccessToken(String token) {
        sharedPreferences.edit().putString(ID_SHARE_FACEBOOK_TOKEN, token).commit();
    }

    /**
     * Returns a boxed Long that is never null: 0 when no expiry has been stored.
     */
    public Long getAccessExpiry() {
        return sharedPreferences.getLong(ID_SHARE_FACEBOOK_TOKEN_EXPIRES, 0);
    }

    public void setAccessExpiry(long tokenExpires) {
        sharedPreferences.edit().putLong(ID_SHARE_FACEBOOK_TOKEN_EXPIRES, tokenExpires).commit();
    }

    public SocialUser getUser() {
        // Only the display name is persisted; with nothing stored, the user is built with an empty
        // name.
        return new SocialUser(sharedPreferences.getString(ID_SHARE_FACEBOOK_DISPLAY_NAME, ""));
    }

    public void setUser(SocialUser user) {
        // A null name makes putString remove the key, so it later reads back as empty.
        sharedPreferences.edit().putString(ID_SHARE_FACEBOOK_DISPLAY_NAME, user.getName()).commit();
    }

    public boolean isAutoShareEnabled() {
        return sharedPreferences.getBoolean(ID_SHARE_FACEBOOK_AUTOSHARE, false);
    }

    public void setAutoShareEnabled(boolean isEnabled){
        sharedPreferences.edit().putBoolean(ID_SHARE_FACEBOOK_AUTOSHARE, isEnabled).commit();
    }

    public boolean isMapShareEnabled() {
        return sharedPreferences.getBoolean(ID_SHARE_FACEBOOK_SHARE_MAP, false);
    }

    public void setMapShareEnabled(boolean isEnabled){
        sharedPreferences.edit().putBoolean(ID_SHARE_FACEBOOK_SHARE_MAP, isEnabled).commit();
    }

    public boolean isFirstPost() {
        // Defaults to true, so a fresh install counts as not yet having posted.
        return sharedPreferences.getBoolean(ID_SHARE_FIRST_FACEBOOK_POST, true);
    }

    public void setFirstPost(boolean isFirstPost){
        sharedPreferences.edit().putBoolean(ID_SHARE_FIRST_FACEBOOK_POST, isFirstPost).commit();
    }

    public boolean includePace() {
        return sharedPreferences.getBoolean(ID_SHARE_FACEBOOK_INCLUDE_PACE, true);
    }

    public void setIncludePace(boolean includePace){
        sharedPreferences.edit().putBoolean(ID_SHARE_FACEBOOK_INCLUDE_PACE, includePace).commit();
    }

    /**
     * Reads the same key that setShowHeadsUp writes.
     */
    public boolean showsHeadUp() {
        return sharedPreferences.getBoolean(ID_SHARE_FACEBOOK_TAGFRIENDS_HEADS_UP, true);
    }

    public void setShowHeadsUp(boolean showHeadsUp){
        sharedPreferences.edit().putBoolean(ID_SHARE_FACEBOOK_TAGFRIENDS_HEADS_UP, showHeadsUp).commit();
    }

    public boolean isCheersOn() {
        return sharedPreferences.getBoolean(ID_SHARE_FACEBOOK_CHEERS_ON, false);
    }

    public void setCheersOn(boolean cheersOn){
        sharedPreferences.edit().putBoolean(ID_SHARE_FACEBOOK_CHEERS_ON, cheersOn).commit();
    }


}
