/*
 * Persists the QQ sharing connection in the app's shared preferences. It keeps the access token
 * and secret, the account's display name, toggles for auto, map, link and pace sharing, a
 * connected flag and a first-post flag. Strings default to empty, the first-post and include-pace
 * flags to true and the other flags to false. Every setter commits at once, and the single
 * instance comes from getInstance.
 */
package com.jalsalix.plusgps.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalsalix.plusgps.dataprovider.OnePlusNikePlusApplication;
import com.jalsalix.plusgps.model.social.SocialUser;

/**
 * Data access object for all QQ-share related data.
 */
public class QqDao {

	private static final Object sLock = new Object();
	/**
	 * Volatile so the unlocked fast-path read sees a fully constructed instance.
	 */
	private static volatile QqDao sInstance;

	protected final SharedPreferences sharedPreferences;
	
	/**
	 * Double-checked locking: after the first call no lock is taken, and the inner check stops two
	 * concurrent first calls from creating two instances.
	 */
	public static QqDao getInstance(Context ctx) {
		if (sInstance != null) {
			return sInstance;
		}
		
		synchronized(sLock) {
			if (sInstance != null) {
				return sInstance;
			}

			sInstance = new QqDao(ctx.getApplicationContext());
			return sInstance;
		}
	}
	
	private QqDao(Context appCtx) {
		sharedPreferences = OnePlusNikePlusApplication.getSharedPrefs(appCtx);
	}

	private static final String ID_SHARE_QQ_TOKEN = "share.qq.token";
	private static final String ID_SHARE_QQ_TOKEN_SECRET = "share.qq.tokenSecret";
	private static final String ID_SHARE_QQ_DISPLAY_NAME = "share.qq.displayName";
	/**
	 * These two keys use the settings_share_* form instead of share.qq.*. Every key string here
	 * must stay unchanged, or values already saved on a device stop being found.
	 */
	private static final String ID_SHARE_QQ_AUTOSHARE = "settings_share_qq_autoshare";
    private static final String ID_SHARE_QQ_CONNECTED = "settings_share_connect_qq";
	private static final String ID_SHARE_QQ_SHARE_MAP = "share.qq.shareMap";
    private static final String ID_SHARE_QQ_SHARE_LINK = "share.qq.shareLink";
    private static final String ID_SHARE_FIRST_QQ_POST = "share.qq.isFirstPost";
	private static final String ID_SHARE_QQ_INCLUDE_PACE = "share.qq.includePace";
	
    public String getAccessToken() {
    	return sharedPreferences.getString(ID_SHARE_QQ_TOKEN, "");
    }

    public void setAccessToken(String accessToken) {
    	sharedPreferences.edit().putString(ID_SHARE_QQ_TOKEN, accessToken).commit();
    }
    
    public String getAccessTokenSecret() {
    	return sharedPreferences.getString(ID_SHARE_QQ_TOKEN_SECRET, "");
    }
    
    public void setAccessTokenSecret(String tokenSecret) {
    	sharedPreferences.edit().putString(ID_SHARE_QQ_TOKEN_SECRET, tokenSecret).commit();
    }
    
    /**
     * Rebuilds a SocialUser from the stored display name alone, so nothing but the name that
     * setUser received survives the round trip.
     */
    public SocialUser getUser() {
    	return new SocialUser(sharedPreferences.getString(ID_SHARE_QQ_DISPLAY_NAME, ""));
    }
    
    public void setUser(SocialUser qqUser) {
    	sharedPreferences.edit().putString(ID_SHARE_QQ_DISPLAY_NAME, qqUser.getName()).commit();
    }
    
    public boolean isAutoShareEnabled() {
    	return sharedPreferences.getBoolean(ID_SHARE_QQ_AUTOSHARE, false);
    }
    
    public void setAutoShareEnabled(boolean enabled) {
    	sharedPreferences.edit().putBoolean(ID_SHARE_QQ_AUTOSHARE, enabled).commit();
    }
    
    public boolean isMapShareEnabled() {
    	return sharedPreferences.getBoolean(ID_SHARE_QQ_SHARE_MAP, false);
    }
    
    public void setMapShareEnabled(boolean share) {
    	sharedPreferences.edit().putBoolean(ID_SHARE_QQ_SHARE_MAP, share).commit();
    }

    public boolean isConnected() {
        return sharedPreferences.getBoolean(ID_SHARE_QQ_CONNECTED, false);
    }

    public void setIsConnected(boolean isConnected) {
        sharedPreferences.edit().putBoolean(ID_SHARE_QQ_CONNECTED, isConnected).commit();
    }

    public boolean isLinkShareEnabled() {
        return sharedPreferences.getBoolean(ID_SHARE_QQ_SHARE_LINK, false);
    }

    public void setLinkShareEnabled(boolean share) {
        sharedPreferences.edit().putBoolean(ID_SHARE_QQ_SHARE_LINK, share).commit();
    }

    public boolean isFirstPost() {
        // Defaults to true, so a device with nothing stored is treated as not having posted yet.
        return sharedPreferences.getBoolean(ID_SHARE_FIRST_QQ_POST, true);
    }

    public void setFirstPost(boolean isFirst) {
        sharedPreferences.edit().putBoolean(ID_SHARE_FIRST_QQ_POST, isFirst).commit();
    }

    public boolean includePace() {
        // Defaults to true: pace is included until it is switched off.
        return sharedPreferences.getBoolean(ID_SHARE_QQ_INCLUDE_PACE, true);
    }

    public void setIncludePace(boolean includePace) {
        sharedPreferences.edit().putBoolean(ID_SHARE_QQ_INCLUDE_PACE, includePace).commit();
    }
}
