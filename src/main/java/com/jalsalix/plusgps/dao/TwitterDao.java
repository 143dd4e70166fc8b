/*
 * Persists the Twitter sharing connection in the app's shared preferences. It keeps the access
 * token and secret, the account's display name, auto-share, map, link and pace toggles, a
 * connected flag and a first-post flag. Strings default to empty, the first-post and include-pace
 * flags to true and every other flag to false. Each setter commits immediately, and one lazily
 * built instance is shared through getInstance.
 */
package com.jalsalix.plusgps.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalsalix.plusgps.dataprovider.OnePlusNikePlusApplication;
import com.jalsalix.plusgps.model.social.SocialUser;

/**
 * Data access object for all twitter-share related data.
 */
public class TwitterDao {

	private static final Object sLock = new Object();
	/**
	 * Volatile so the unlocked check in getInstance never observes a partly constructed object.
	 */
	private static volatile TwitterDao sInstance;

	protected final SharedPreferences sharedPreferences;
	
	/**
	 * Double-checked locking: the lock is taken only while no instance exists, and the re-check
	 * inside it prevents a second instance when two first calls race.
	 */
	public static TwitterDao getInstance(Context ctx) {
		if (sInstance != null) {
			return sInstance;
		}
		
		synchronized(sLock) {
			if (sInstance != null) {
				return sInstance;
			}

			sInstance = new TwitterDao(ctx.getApplicationContext());
			return sInstance;
		}
	}
	
	private TwitterDao(Context appCtx) {
		sharedPreferences = OnePlusNikePlusApplication.getSharedPrefs(appCtx);
	}

	private static final String ID_SHARE_TWITTER_TOKEN = "share.twitter.token";
	private static final String ID_SHARE_TWITTER_TOKEN_SECRET = "share.twitter.tokenSecret";
	private static final String ID_SHARE_TWITTER_DISPLAY_NAME = "share.twitter.displayName";
	/**
	 * The autoshare and connected keys use the settings_share_* form rather than share.twitter.*.
	 * Changing any key string here would orphan values already stored on a device.
	 */
	private static final String ID_SHARE_TWITTER_AUTOSHARE = "settings_share_auto_share_twitter";
	private static final String ID_SHARE_TWITTER_CONNECTED = "settings_share_connect_twitter";
	private static final String ID_SHARE_TWITTER_SHARE_MAP = "share.twitter.shareMap";
    private static final String ID_SHARE_TWITTER_SHARE_LINK = "share.twitter.shareLink";
    private static final String ID_SHARE_FIRST_TWITTER_POST = "share.twitter.isFirstPost";
	private static final String ID_SHARE_TWITTER_INCLUDE_PACE = "share.twitter.includePace";

	public String getAccessToken() {
		return sharedPreferences.getString(ID_SHARE_TWITTER_TOKEN, "");
	}

	public void setAccessToken(String accessToken) {
		sharedPreferences.edit().putString(ID_SHARE_TWITTER_TOKEN, accessToken).commit();
	}
	
	public String getAccessTokenSecret() {
		return sharedPreferences.getString(ID_SHARE_TWITTER_TOKEN_SECRET, "");
	}
	
	public void setAccessTokenSecret(String tokenSecret) {
		sharedPreferences.edit().putString(ID_SHARE_TWITTER_TOKEN_SECRET, tokenSecret).commit();
	}
	
	/**
	 * Rebuilds a SocialUser from the saved display name only, so other details of the user passed
	 * to setUser are not restored.
	 */
	public SocialUser getUser() {
		return new SocialUser(sharedPreferences.getString(ID_SHARE_TWITTER_DISPLAY_NAME, ""));
	}
	
	public void setUser(SocialUser twitterUser) {
		sharedPreferences.edit().putString(ID_SHARE_TWITTER_DISPLAY_NAME, twitterUser.getName()).commit();
	}
	
	public boolean isAutoShareEnabled() {
		return sharedPreferences.getBoolean(ID_SHARE_TWITTER_AUTOSHARE, false);
	}
	
	public void setAutoShareEnabled(boolean enabled) {
		sharedPreferences.edit().putBoolean(ID_SHARE_TWITTER_AUTOSHARE, enabled).commit();
	}
	
	public boolean isMapShareEnabled() {
		return sharedPreferences.getBoolean(ID_SHARE_TWITTER_SHARE_MAP, false);
	}
	
	public void setMapShareEnabled(boolean share) {
		sharedPreferences.edit().putBoolean(ID_SHARE_TWITTER_SHARE_MAP, share).commit();
	}
	
	public boolean isConnected() {
		return sharedPreferences.getBoolean(ID_SHARE_TWITTER_CONNECTED, false);
	}
	
	public void setIsConnected(boolean isConnected) {
		sharedPreferences.edit().putBoolean(ID_SHARE_TWITTER_CONNECTED, isConnected).commit();
	}

    public boolean isLinkShareEnabled() {
        return sharedPreferences.getBoolean(ID_SHARE_TWITTER_SHARE_LINK, false);
    }

    public void setLinkShareEnabled(boolean share) {
        sharedPreferences.edit().putBoolean(ID_SHARE_TWITTER_SHARE_LINK, share).commit();
    }
	
	public boolean isFirstPost() {
		// Defaults to true, meaning a fresh install counts as not having posted yet.
		return sharedPreferences.getBoolean(ID_SHARE_FIRST_TWITTER_POST, true);
	}

	public void setFirstPost(boolean isFirst) {
		sharedPreferences.edit().putBoolean(ID_SHARE_FIRST_TWITTER_POST, isFirst).commit();
	}

	public boolean includePace() {
		// Defaults to true: pace stays in shared posts until setIncludePace(false) is called.
		return sharedPreferences.getBoolean(ID_SHARE_TWITTER_INCLUDE_PACE, true);
	}

	public void setIncludePace(boolean includePace) {
		sharedPreferences.edit().putBoolean(ID_SHARE_TWITTER_INCLUDE_PACE, includePace).commit();
	}

}
