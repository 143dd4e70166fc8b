/*
 * The list is built in code and not persisted, so it always starts from ProfileDao's global
 * privacy. A choice does not change the list by itself. It starts SubmitPrivacyAsyncTask, and only
 * a successful result writes the level to ProfileDao and moves the list to it. A failed submit
 * leaves the dao and the shown level as they were.
 */
package com.jalsalix.plusgps.preference;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.jalsalix.plusgps.NikePlusPreferenceActivity;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.dataprovider.OnePlusNikePlusApplication;
import com.jalsalix.plusgps.model.friend.PrivacyLevel;
import com.jalsalix.plusgps.running.friends.SubmitPrivacyAsyncTask;
import com.jalsalix.plusgps.util.TrackManager;

/**
 * Who may see the user's profile and runs. The level is sent to the server as the profile's
 * visibility and only stored in ProfileDao once the server has taken it, as the friends and games
 * screens do.
 */
public class PrivacyPreferencesActivity extends NikePlusPreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The restored fragment is reused after re-creation, so it is added only on the first
        // creation.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.content_frame, new PrefFragment())
                    .commit();
        }
    }

    public static class PrefFragment extends PreferenceFragment {

        private ProfileDao profileDao;
        private ListPreference privacyPreference;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            profileDao = ProfileDao.getInstance(getActivity());
            TrackManager.getInstance(getActivity()).trackPage("settings>privacy");

            PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());
            privacyPreference = new ListPreference(getActivity());
            // The key only identifies the preference here, since nothing is saved under it.
            privacyPreference.setKey(SharedPreferencesConstants.ID_PRIVACY_SETTINGS);
            // The value lives in ProfileDao, not in this screen's preferences.
            privacyPreference.setPersistent(false);
            privacyPreference.setTitle("Profile privacy");
            privacyPreference.setDialogTitle("Profile privacy");
            privacyPreference.setEntries(new CharSequence[]{"Private", "Friends", "Public"});
            // The entry values are the enum constant names, in the same order as the labels, so
            // valueOf in the listener maps a pick straight back to a level.
            privacyPreference.setEntryValues(new CharSequence[]{PrivacyLevel.PRIVATE.name(), PrivacyLevel.SOCIAL.name(), PrivacyLevel.PUBLIC.name()});
            screen.addPreference(privacyPreference);
            setPreferenceScreen(screen);

            // Sets the starting value and summary before the listener exists, so this does not
            // trigger a submit.
            showLevel(profileDao.getGlobalPrivacy());
            privacyPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Runs on every pick, even when the level is already selected.
                    submit(PrivacyLevel.valueOf((String) newValue));
                    // The list shows the new level only after the server has taken it.
                    return false;
                }
            });
        }

        /**
         * setValue must run first: getEntry looks up the label for the current value, so SOCIAL
         * gives "Friends" as the summary.
         */
        private void showLevel(PrivacyLevel level) {
            privacyPreference.setValue(level.name());
            privacyPreference.setSummary(privacyPreference.getEntry());
        }

        /**
         * The level is final so the listener can still store it when the task finishes. The
         * connectivity error text is handed to the task together with the signed-in user.
         */
        private void submit(final PrivacyLevel level) {
            SubmitPrivacyAsyncTask submitTask = new SubmitPrivacyAsyncTask(getActivity(), level,
                    OnePlusNikePlusApplication.getInstance(getActivity()).getUser(),
                    getString(R.string.friends_privacy_connectivity_error));
            submitTask.setSubmitPrivacyTaskListener(new SubmitPrivacyAsyncTask.SubmitPrivacyTaskListener() {
                @Override
                public void onExecuted(boolean isSuccess) {
                    if (isSuccess) {
                        // The dao is updated before the view, so ProfileDao holds the level the
                        // server accepted.
                        profileDao.setGlobalPrivacy(level);
                        showLevel(level);
                    }
                }
            });
            // Starts the task; the screen stays usable while it runs, and its result arrives
            // through the listener.
            submitTask.execute();
        }
    }
}
