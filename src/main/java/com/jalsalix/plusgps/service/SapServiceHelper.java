/*
 * Serves as the phone-side source of values for the watch connection, with one getter per setting.
 * Each getter reads the DAO, provider or preference wrapper again on every call, so it always
 * returns the current stored value and keeps no copy. The number getters return boxed values that
 * are null when nothing is stored, and each measurement comes with a separate getter that gives
 * its unit as an enum name. navigateToScreen maps a screen name from the watch to an activity and
 * starts it with the request id attached.
 */
package com.jalsalix.plusgps.service;

import android.content.Context;
import android.content.Intent;

import com.jalsalix.plusgps.NikePlusGPSApplication;
import com.jalsalix.plusgps.PowersongSelectionActivity;
import com.jalsalix.plusgps.dao.FacebookDao;
import com.jalsalix.plusgps.dao.NslDao;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.dataprovider.ProfileProvider;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.model.run.ProfileStats;
import com.jalsalix.plusgps.oneplus.activity.LoginActivity;
import com.jalsalix.plusgps.preference.ProfilePreferencesActivity;
import com.jalsalix.plusgps.preference.SharePreferencesActivity;
import com.jalsalix.plusgps.preference.SharedPreferencesWrapper;
import com.jalsalix.plusgps.social.facebook.FacebookProvider;
import com.jalsalix.temp.Log;

/**
 * Reads the user settings that SapServiceConnection sends to the watch, and opens the screen the
 * watch asks for.
 */
public class SapServiceHelper {
    /**
     * Used to tag the log line for an unknown screen name.
     */
    static final String TAG = "SapServiceHelper";

    /**
     * Screens the watch can open by name; each reads the request id from "RunServiceRequestId" and
     * answers through SapRunServiceProvider.userConfigChanged.
     */
    public static final String SCREEN_LOGIN = "login";
    /**
     * The watch must send these exact strings, because navigateToScreen compares them with equals
     * and a case difference opens nothing.
     */
    public static final String SCREEN_POWERSONG = "power_song";
    public static final String SCREEN_PROFILE = "profile";
    public static final String SCREEN_SHARE = "share";

    /**
     * Taken from the application once, when the helper is created, so the getters work without an
     * Activity; navigateToScreen uses the context passed to it instead.
     */
    private final Context context = NikePlusGPSApplication.getAppContext();

    /**
     * The token is read from NslDao on every call, so a refreshed token is seen at once.
     */
    public String getAccessToken() {
        return NslDao.getInstance(context).getAccessToken();
    }

    public String getRefreshToken() {
        return NslDao.getInstance(context).getRefreshToken();
    }

    public String getFirstName() {
        return ProfileDao.getInstance(context).getFirstName();
    }

    public String getLastName() {
        return ProfileDao.getInstance(context).getLastName();
    }

    /**
     * Null when no profile stats are stored; otherwise the total is always in miles, whatever unit
     * the user picked.
     */
    public Float getTotalMiles() {
        ProfileStats stats = ProfileProvider.getInstance(context).getProfileStats();
        return stats == null ? null : stats.getDistanceValue(Unit.mi);
    }

    /**
     * The total is converted to the user's own distance unit, so it pairs with getDistanceUnit
     * rather than with getTotalMiles.
     */
    public Float getTotalDistance() {
        ProfileStats stats = ProfileProvider.getInstance(context).getProfileStats();
        return stats == null ? null : stats.getDistanceValue(ProfileDao.getInstance(context).getDistanceUnit());
    }

    /**
     * The enum constant's name as a string, e.g. "mi" for Unit.mi.
     */
    public String getDistanceUnit() {
        return ProfileDao.getInstance(context).getDistanceUnit().name();
    }

    public String getPowerSongName() {
        SharedPreferencesWrapper settings = SharedPreferencesWrapper.getInstance(context);
        // Null when no power song is set, so the watch can tell that there is no power song apart
        // from one with an empty name.
        return settings.getMusicOptions().hasPowersong() ? settings.getMusicOptions().getPowersongName() : null;
    }

    public Float getWeight() {
        UnitValue weight = ProfileDao.getInstance(context).getWeight();
        // Only the number is sent; its unit comes from getWeightUnit, and the result is null when
        // no weight is stored.
        return weight == null ? null : weight.value;
    }

    public String getWeightUnit() {
        return ProfileDao.getInstance(context).getWeightUnit().name();
    }

    public Float getHeight() {
        UnitValue height = ProfileDao.getInstance(context).getHeight();
        // Like the weight, this is null when no height is stored, and the unit comes from
        // getHeightUnit.
        return height == null ? null : height.value;
    }

    public String getHeightUnit() {
        return ProfileDao.getInstance(context).getHeightUnit().name();
    }

    public boolean getPauseOnIncomingCalls() {
        // Read from the preference wrapper at call time, so a change made on the phone is seen on
        // the next request.
        return SharedPreferencesWrapper.getInstance(context).getPauseOnIncomingCalls();
    }

    public boolean getMusicTiedToRunControls() {
        return SharedPreferencesWrapper.getInstance(context).getMusicTiedToRunControls();
    }

    public String getFacebookToken() {
        return FacebookDao.getInstance(context).getAccessToken();
    }

    public boolean isFacebookCheersOn() {
        return FacebookDao.getInstance(context).isCheersOn();
    }

    public boolean isConnectedToFacebook() {
        // Connection state comes from FacebookProvider, while the other Facebook getters read
        // FacebookDao.
        return FacebookProvider.isConnected();
    }

    public boolean isMapShareToFacebookEnabled() {
        return FacebookDao.getInstance(context).isMapShareEnabled();
    }

    public boolean doesFacebookShareIncludePace() {
        return FacebookDao.getInstance(context).includePace();
    }

    public boolean doesFacebookShareShowHeadsUp() {
        return FacebookDao.getInstance(context).showsHeadUp();
    }

    /**
     * Opens the named screen on the phone with request {@code id}; an unknown name opens nothing.
     */
    public void navigateToScreen(Context context, String name, int id, SapRunServiceProvider provider) {
        Class<?> screen;
        // Each name is compared as constant.equals(name), so a null name falls through to the
        // unknown branch instead of throwing.
        if (SCREEN_LOGIN.equals(name)) {
            screen = LoginActivity.class;
        } else if (SCREEN_POWERSONG.equals(name)) {
            screen = PowersongSelectionActivity.class;
        } else if (SCREEN_PROFILE.equals(name)) {
            screen = ProfilePreferencesActivity.class;
        } else if (SCREEN_SHARE.equals(name)) {
            screen = SharePreferencesActivity.class;
        } else {
            Log.e(TAG, "Unknown screen: " + name);
            return;
        }
        Intent intent = new Intent(context, screen);
        intent.putExtra("RunServiceRequestId", id);
        // The caller can be a service rather than an Activity, and Android needs this flag to
        // start an activity from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
