/*
 * Gives one shared accessor for the signed-in account's auth state and a few stored service
 * identifiers. The access and refresh tokens are read live from the application's current user
 * object. The plus id, active host and UPM id sit in the app's shared preferences under fixed
 * keys. The instance is built lazily through getInstance.
 */
package com.jalsalix.plusgps.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jalsalix.plusgps.dataprovider.OnePlusNikePlusApplication;
import com.jalsalix.temp.Log;

/**
 * Data access object for all NSL and auth related data.
 */
public class NslDao {

    private static final String TAG = NslDao.class.getSimpleName();

    private static final Object sLock = new Object();
    /**
     * Volatile so a thread that returns on the unlocked fast path still sees a fully constructed
     * instance.
     */
    private static volatile NslDao sInstance;
    private OnePlusNikePlusApplication onePlusNikePlusApplication;

    protected final SharedPreferences sharedPreferences;
    
    /**
     * Double-checked locking: the unlocked check serves every call after the first, and the second
     * check inside the lock stops two racing first calls from each building an instance.
     */
    public static NslDao getInstance(Context ctx) {
        if (sInstance != null) {
            return sInstance;
        }
        
        synchronized(sLock) {
            if (sInstance != null) {
                return sInstance;
            }

            sInstance = new NslDao(ctx.getApplicationContext());
            return sInstance;
        }
    }
    
    private NslDao(Context appCtx) {
        sharedPreferences = OnePlusNikePlusApplication.getSharedPrefs(appCtx);
        onePlusNikePlusApplication = OnePlusNikePlusApplication.getInstance(appCtx);
    }

    private static final String ID_NSL_REFRESH_TOKEN = "nsl.refreshToken";
    private static final String ID_NSL_ACCESS_TOKEN = "nsl.token";
    private static final String ID_NSL_PLUS_ID = "nsl.plusId";
    private static final String ID_ACTIVE_HOST = "nsl.service_host";
    private static final String ID_UPM_ID = "nsl.upmId";

    /**
     * With no current user, getAccessToken yields null and this returns false; an empty token also
     * counts as logged out.
     */
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(getAccessToken());
    }

    public String getAccessToken() {
        return onePlusNikePlusApplication.getUser() != null ? onePlusNikePlusApplication.getUser().getUserIdentity().getAuthenticationTicket().getAccessToken() : null;
    }

    public String getRefreshToken() {
        return onePlusNikePlusApplication.getUser() != null ? onePlusNikePlusApplication.getUser().getUserIdentity().getAuthenticationTicket().getRefreshToken() : null;
    }

    /**
     * Returns null when unset, whereas getActiveHost and getUPMId fall back to an empty string.
     */
    public String getPlusId() {
        return sharedPreferences.getString(ID_NSL_PLUS_ID, null);
    }

    public void setPlusId(String plusId) {
        sharedPreferences.edit().putString(ID_NSL_PLUS_ID, plusId).commit();
    }

    public String getActiveHost() {
        return sharedPreferences.getString(ID_ACTIVE_HOST, "");
    }

    public void setActiveHost(String host) {
        Log.d(TAG, "NslDao: Setting active host: " + host);
        sharedPreferences.edit().putString(ID_ACTIVE_HOST, host).commit();
    }

    public String getUPMId() {
        return sharedPreferences.getString(ID_UPM_ID, "");
    }

    public void setUPMId(String upmId) {
        sharedPreferences.edit().putString(ID_UPM_ID, upmId).commit();
    }
}
