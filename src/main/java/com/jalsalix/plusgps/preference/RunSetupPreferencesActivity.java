/*
 * Hosts a preference screen for run settings: the activity places one RunSettingsPrefFragment into
 * content_frame and passes its intent extras as the fragment's arguments. The fragment loads its
 * preferences from XML and reads and writes values through the SharedPreferencesWrapper singleton.
 * It opens a number picker for the run countdown seconds and links the audio feedback entry to
 * AudioPreferencesActivity. Between onResume and onPause it listens for settings changes and keeps
 * the orientation summary in step with the stored value.
 */
package com.jalsalix.plusgps.preference;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.jalsalix.plusgps.NikePlusPreferenceActivity;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.gui.NumberPickerDialog;

public class RunSetupPreferencesActivity extends NikePlusPreferenceActivity {

    private static final String FRAGMENT_TAG = "run_settings_fragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // If the activity is restarting while already running check if we already have a Fragment to prevent duplication
        if (getFragmentManager().findFragmentByTag(FRAGMENT_TAG) == null) {
            RunSettingsPrefFragment runSettingsPrefFragment = new RunSettingsPrefFragment();
            runSettingsPrefFragment.setArguments(getIntent().getExtras());
            // The tag used here is what the check above looks up, so a re-created activity reuses
            // the fragment it already has instead of stacking a second one.
            getFragmentManager().beginTransaction().add(R.id.content_frame, runSettingsPrefFragment, FRAGMENT_TAG).commit();
        }
    }

    /**
     * The actual Fragment that lets the user modify preferences related to running.
     */
    public static class RunSettingsPrefFragment extends PreferenceFragment implements SharedPreferencesWrapper.UserSettingsChangeListener {

        /**
         * These fields are set in onCreate and then read by the click and number listeners, so
         * nothing may use them before onCreate has run.
         */
        SharedPreferencesWrapper mSettings;
        private String[] orientationStrings;
        private ListPreference mOrientationPref;
        Preference mRunCountDownPreference;
        Dialog mRunCountDownDialog;

        String secondsPlural;
        String secondsSingular;

        /*
         * (non-Javadoc)
         * @see android.preference.PreferenceFragment#onCreate(android.os.Bundle)
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.run_setup_preferences);

            mSettings = SharedPreferencesWrapper.getInstance(getActivity());

            mRunCountDownPreference = getPreferenceScreen().findPreference("run_countdown_time");
            secondsSingular = getString(R.string.settings_runcountdown_unit_singular);
            secondsPlural = getString(R.string.settings_runcountdown_unit_plural);
            // Singular is used only for exactly 1; for example 1 gives "1 " plus the singular
            // unit, while 0 and 10 use the plural.
            String seconds = mSettings.getRunCountDownTime() == 1 ? secondsSingular : secondsPlural;
            orientationStrings = getResources().getStringArray(R.array.settings_screen_array);
            mOrientationPref = (ListPreference) getPreferenceScreen().findPreference("screen_orientation");

            mRunCountDownPreference.setSummary(String.valueOf(mSettings.getRunCountDownTime()) + " " + seconds);

            // show run count down selection dialog
            final NumberPickerDialog.OnNumberSetListener runCountdownDialogListener = new NumberPickerDialog.OnNumberSetListener() {
                @Override
                public void onNumberSet(float value) {
                    // The picker reports a float, and the cast truncates it toward zero before it
                    // is stored.
                    mSettings.setRunCountdownTime((int) value);
                    // The summary is built from the value read back from the wrapper, not from the
                    // picker value, so it shows what was actually stored.
                    String seconds = mSettings.getRunCountDownTime() == 1 ? secondsSingular : secondsPlural;
                    mRunCountDownPreference.setSummary(String.valueOf(mSettings.getRunCountDownTime()) + " " + seconds);
                }
            };
            mRunCountDownPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference arg0) {

                    //Only show the dialog while the fragment is attached to an activity
                    if (getActivity() != null) {
                        int runCountDownTime = mSettings.getRunCountDownTime();

                        // The dialog is built anew on each click with the stored time, so it
                        // always opens on the current value; the field keeps it so onDestroy can
                        // close it.
                        mRunCountDownDialog = new NumberPickerDialog(getActivity(), runCountdownDialogListener, runCountDownTime, 0, 60, R.string.settings_runcountdown,
                                getString(R.string.settings_runcountdown_unit_generic));
                        mRunCountDownDialog.show();
                    }
                    // Returning false means the click is not reported as handled.
                    return false;
                }
            });

            // Show screen orientation selection dialog.
            mOrientationPref.setValueIndex(mSettings.getScreenOrientation().uiPosition);
            // uiPosition indexes both the list entries and orientationStrings, so its order must
            // match the settings_screen_array resource.
            mOrientationPref.setSummary(orientationStrings[mSettings.getScreenOrientation().uiPosition]);
            mOrientationPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference arg0) {

                    // Returning false leaves the click unhandled here, so the ListPreference's own
                    // selection handling still runs.
                    return false;
                }
            });

            Preference audioFeedbackPref = getPreferenceScreen().findPreference("settings_audiofeedback");
            // With this intent attached, tapping the entry starts AudioPreferencesActivity.
            audioFeedbackPref.setIntent(new Intent(getActivity(), AudioPreferencesActivity.class));
        }

        @Override
        public void onResume() {
            super.onResume();
            // The refresh comes before registering, so changes made while the fragment was paused
            // show up; the registration is undone in onPause.
            updateSettingsViews();
            mSettings.registerUserSettingsChangeListener(this);
        }

        @Override
        public void onPause() {
            super.onPause();
            mSettings.unregisterUserSettingsChangeListener(this);
        }

        private void updateSettingsViews() {
            String currentScreenOrientationText = orientationStrings[mSettings.getScreenOrientation().uiPosition];
            // The summary is replaced only when it is already non-null and its text differs; a
            // null summary is left as it is.
            if ((mOrientationPref.getSummary() != null) && (!currentScreenOrientationText.equals(mOrientationPref.getSummary()))) {
                mOrientationPref.setSummary(currentScreenOrientationText);
            }

        }

        @Override
        public void onUserSettingsChange() {
            updateSettingsViews();
        }

        @Override
        public void onDestroy() {
            // A dialog still on screen is dismissed so it does not outlive the activity it was
            // created with, which would leak its window.
            if (mRunCountDownDialog != null && mRunCountDownDialog.isShowing()) {
                mRunCountDownDialog.dismiss();
            }
            mRunCountDownDialog = null;
            super.onDestroy();
        }
    }
}
