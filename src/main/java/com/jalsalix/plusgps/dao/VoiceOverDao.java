/*
 * Persists the voice feedback settings in shared preferences: the voice locale, a separately
 * stored system locale, the feedback frequency as JSON, the voice gender as an integer string, and
 * three on/off toggles for time, distance and pace. Callers get the one instance from getInstance
 * and then use the paired getters and setters. Each getter supplies its own default when its key
 * has never been written. The default feedback frequency depends on the profile's distance unit,
 * which is why a ProfileDao is held. Every setter writes with commit, so the value is on disk
 * before the setter returns.
 */
package com.jalsalix.plusgps.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalsalix.plusgps.dataprovider.OnePlusNikePlusApplication;
import com.jalsalix.plusgps.dataprovider.helper.GsonProvider;
import com.jalsalix.plusgps.model.FeedbackFrequency;
import com.jalsalix.plusgps.model.Gender;
import com.jalsalix.plusgps.model.UnitValue;

import java.util.Locale;

/**
 * Stores the voice over settings in the shared preferences.
 */
public class VoiceOverDao {

    /**
     * Used only to find the distance unit for the default feedback frequency.
     */
    private final ProfileDao profileDao;
    private final SharedPreferences sharedPreferences;

    // Entity IDs.
    private static final String ID_AUDIO_LANGUAGE = "vo.language";
    private static final String ID_AUDIO_COUNTRY = "vo.country";
    private static final String ID_AUDIO_SYSTEM_LANGUAGE = "vo.system.language";
    private static final String ID_AUDIO_SYSTEM_COUNTRY = "vo.system.country";
    private static final String ID_AUDIO_VOICE_TYPE = "vo.gender";
    private static final String ID_AUDIO_FEEDBACK_FREQUENCY = "vo.feedbackFrequency";
    private static final String ID_AUDIO_TIME = "vo.timeFeedbackEnabled";
    private static final String ID_AUDIO_DISTANCE = "vo.distanceFeedbackEnabled";
    private static final String ID_AUDIO_PACE = "vo.paceFeedbackEnabled";

    /**
     * Volatile, so the unlocked first check in getInstance sees a fully built instance published
     * by another thread.
     */
    private static volatile VoiceOverDao sInstance;

    /**
     * Double-checked locking: the fast path skips the lock once the instance exists. The instance
     * keeps the application context, so this long-lived object never holds on to a shorter-lived
     * context passed by the caller.
     */
    public static VoiceOverDao getInstance(Context context) {
        if (sInstance != null) {
            return sInstance;
        }

        // The second check under the lock stops two threads that both saw null from each building
        // an instance.
        synchronized (sLock) {
            if (sInstance != null) {
                return sInstance;
            }

            sInstance = new VoiceOverDao(context.getApplicationContext());
            return sInstance;
        }
    }

    /**
     * Private to allow for singleton pattern.
     */
    private VoiceOverDao(Context context) {
        profileDao = ProfileDao.getInstance(context);
        sharedPreferences = OnePlusNikePlusApplication.getSharedPrefs(context);
    }

    public Locale getLocale() {
        // Language and country fall back to the default locale independently: if only "fr" was
        // stored and the default locale is en_US, the result is fr_US.
        String language = sharedPreferences.getString(ID_AUDIO_LANGUAGE, Locale.getDefault().getLanguage());
        String country = sharedPreferences.getString(ID_AUDIO_COUNTRY, Locale.getDefault().getCountry());
        return new Locale(language, country);
    }

    public void setLocale(Locale value) {
        // Both parts go into one editor and one commit, so a reader never sees a new language
        // paired with an old country.
        sharedPreferences.edit()
                .putString(ID_AUDIO_LANGUAGE, value.getLanguage())
                .putString(ID_AUDIO_COUNTRY, value.getCountry())
                .commit();
    }

    /**
     * Get the stored system locale.
     * 
     * @return The stored system locale or NULL if none has been stored yet.
     */
    public Locale getSystemLocale() {
        // Only the language key decides whether a system locale exists; once it is present, a
        // missing country falls back to the default locale's country.
        String language = sharedPreferences.getString(ID_AUDIO_SYSTEM_LANGUAGE, null);
        if (language != null) {
            language = sharedPreferences.getString(ID_AUDIO_SYSTEM_LANGUAGE, Locale.getDefault().getLanguage());
            String country = sharedPreferences.getString(ID_AUDIO_SYSTEM_COUNTRY, Locale.getDefault().getCountry());
            return new Locale(language, country);
        }
        return null;
    }

    public void setSystemLocale(Locale value) {
        sharedPreferences.edit()
                .putString(ID_AUDIO_SYSTEM_LANGUAGE, value.getLanguage())
                .putString(ID_AUDIO_SYSTEM_COUNTRY, value.getCountry())
                .commit();
    }

    /**
     * Returns the stored feedback frequency with all quotes removed.
     */
    private String getFeedbackFrequencyJson() {
        // Every double quote is removed from the stored or default JSON before it reaches
        // FeedbackFrequency.fromJson.
        return sharedPreferences.getString(ID_AUDIO_FEEDBACK_FREQUENCY, getDefaultFeedbackFrequency()).replace("\"", "");
    }

    private void setFeedbackFrequencyJson(String value) {
        sharedPreferences.edit().putString(ID_AUDIO_FEEDBACK_FREQUENCY, value).commit();
    }

    /**
     * Distance feedback every 1.0 of the profile's current distance unit. It is rebuilt on each
     * read, so until a value is stored it follows changes to the profile unit.
     */
    private String getDefaultFeedbackFrequency() {
        return FeedbackFrequency.toJson(new FeedbackFrequency(FeedbackFrequency.Type.DISTANCE, new UnitValue(profileDao
                .getDistanceUnit(), 1.0f)));
    }

    public FeedbackFrequency getFeedbackFrequency() {
        return FeedbackFrequency.fromJson(getFeedbackFrequencyJson());
    }

    public void setFeedbackFrequency(FeedbackFrequency value) {
        // Stored through the shared Gson instance; the default is built with
        // FeedbackFrequency.toJson instead. Both kinds of value go through the quote removal on
        // read.
        String json = GsonProvider.instance().getGson().toJson(value);
        setFeedbackFrequencyJson(json);
    }

    public Gender getGender() {
        // Stored as the enum's integer value in string form, with MALE's value as the default.
        // Integer.parseInt throws NumberFormatException if the stored string is not numeric.
        String value = sharedPreferences.getString(ID_AUDIO_VOICE_TYPE, String.valueOf(Gender.MALE.intValue()));
        return Gender.fromInt(Integer.parseInt(value));
    }

    public void setGender(Gender value) {
        sharedPreferences.edit().putString(ID_AUDIO_VOICE_TYPE, String.valueOf(value.intValue())).commit();
    }

    public boolean isTimeFeedbackEnabled() {
        // All three feedback toggles default to enabled until they are first set.
        return sharedPreferences.getBoolean(ID_AUDIO_TIME, Boolean.TRUE);
    }

    public void setTimeFeedbackEnabled(boolean value) {
        sharedPreferences.edit().putBoolean(ID_AUDIO_TIME, value).commit();
    }

    public boolean isDistanceFeedbackEnabled() {
        return sharedPreferences.getBoolean(ID_AUDIO_DISTANCE, Boolean.TRUE);
    }

    public void setDistanceFeedbackEnabled(boolean value) {
        sharedPreferences.edit().putBoolean(ID_AUDIO_DISTANCE, value).commit();
    }

    public boolean isPaceFeedbackEnabled() {
        return sharedPreferences.getBoolean(ID_AUDIO_PACE, Boolean.TRUE);
    }

    public void setPaceFeedbackEnabled(boolean value) {
        sharedPreferences.edit().putBoolean(ID_AUDIO_PACE, value).commit();
    }

    // singleton lock object
    private static final Object sLock = new Object();
}
