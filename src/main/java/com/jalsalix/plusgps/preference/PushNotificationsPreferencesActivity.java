/*
 * Four check boxes, built in code, each persisted through the fragment's default SharedPreferences
 * under its own SharedPreferencesConstants key. Android saves each click immediately, so this
 * screen needs no listeners or save step.
 */
package com.jalsalix.plusgps.preference;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.jalsalix.plusgps.NikePlusPreferenceActivity;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.util.TrackManager;

/**
 * Which notifications the user gets. Each switch is stored under its SharedPreferencesConstants
 * key, where SharedPreferencesWrapper reads it (getFriendPushNotificationsEnabled, ...); the
 * defaults are the wrapper's.
 */
public class PushNotificationsPreferencesActivity extends NikePlusPreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment is added only on the first creation; after re-creation Android restores the
        // existing one.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.content_frame, new PrefFragment())
                    .commit();
        }
    }

    public static class PrefFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            TrackManager.getInstance(getActivity()).trackPage("settings>push_notifications");

            PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());
            // The switches appear in the order they are added.
            screen.addPreference(createSwitch(SharedPreferencesConstants.ID_PUSH_NOTIFICATIONS_FRIENDS, "Friend requests"));
            screen.addPreference(createSwitch(SharedPreferencesConstants.ID_PUSH_NOTIFICATIONS_GAMES, "Challenges"));
            screen.addPreference(createSwitch(SharedPreferencesConstants.ID_PUSH_NOTIFICATIONS_NIKE_MESSAGES, "Messages"));
            screen.addPreference(createSwitch(SharedPreferencesConstants.ID_COACH_PUSH_NOTIFICATIONS, "Coach run reminders"));
            setPreferenceScreen(screen);
        }

        /**
         * Every switch gets the same setup, differing only in key and title.
         */
        private CheckBoxPreference createSwitch(String key, String title) {
            CheckBoxPreference preference = new CheckBoxPreference(getActivity());
            preference.setKey(key);
            preference.setTitle(title);
            // When no value is stored yet under the key, the box shows checked and that true is
            // saved once it is added to the screen.
            preference.setDefaultValue(true);
            return preference;
        }
    }
}
