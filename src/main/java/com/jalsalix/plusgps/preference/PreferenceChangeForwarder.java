/*
 * Relays each change in the shared preferences to every settings listener held by the wrapper. The
 * changed store and key are ignored, so listeners get no detail and must reread whatever values
 * they need.
 */
package com.jalsalix.plusgps.preference;

import android.content.SharedPreferences;

import com.jalsalix.temp.Log;

class PreferenceChangeForwarder implements SharedPreferences.OnSharedPreferenceChangeListener {

    final SharedPreferencesWrapper wrapper;

    PreferenceChangeForwarder(SharedPreferencesWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void onSharedPreferenceChanged(@SuppressWarnings("UnusedParameters") SharedPreferences sharedPreferences, @SuppressWarnings("UnusedParameters") String key) {
        for (SharedPreferencesWrapper.UserSettingsChangeListener listener : wrapper.changeListeners) {
            // Each listener is called inside its own try block, so an exception from one is logged
            // and the listeners after it are still notified.
            try {
                listener.onUserSettingsChange();
            } catch (Exception e) {
                Log.e(SharedPreferencesWrapper.TAG, "Exception while notifying listener " + listener + "of a preference change", e);
            }
        }
    }
}
