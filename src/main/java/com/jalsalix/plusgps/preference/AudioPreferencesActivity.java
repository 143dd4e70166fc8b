/*
 * Settings screen for spoken feedback during runs. The activity logs a page view and adds
 * PrefFragment to content_frame. The fragment inflates the preferences from XML and chooses metric
 * or imperial frequency choices based on the profile's distance unit. It selects the entry that
 * matches the stored FeedbackFrequency and fills in the summaries. While the fragment is resumed,
 * listeners track each change and write it to VoiceOverDao, and a shared-preferences listener
 * refreshes the summaries. onPause removes every listener that onResume set.
 */
package com.jalsalix.plusgps.preference;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;

import com.google.gson.Gson;
import com.jalsalix.plusgps.NikePlusPreferenceActivity;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.dao.VoiceOverDao;
import com.jalsalix.plusgps.dataprovider.OnePlusNikePlusApplication;
import com.jalsalix.plusgps.dataprovider.helper.GsonProvider;
import com.jalsalix.plusgps.i18n.LocalizedAssetManager;
import com.jalsalix.plusgps.model.FeedbackFrequency;
import com.jalsalix.plusgps.model.Gender;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.challenge.DistanceChallenge;
import com.jalsalix.plusgps.model.run.Run;
import com.jalsalix.plusgps.model.run.RunDifficulty;
import com.jalsalix.plusgps.util.TrackManager;
import com.jalsalix.plusgps.voice.engine.ios.VoiceOverManager;

import java.util.Locale;

public class AudioPreferencesActivity extends NikePlusPreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TrackManager.getInstance(this).trackPage("settings>audio_feedback");

        PrefFragment prefFragment = new PrefFragment();
        // The intent extras are passed on as the fragment's arguments. They are null when the
        // activity is started without extras.
        Bundle args = getIntent().getExtras();
        prefFragment.setArguments(args);

        // On recreation the fragment manager restores the fragment that was already added, so
        // adding it again here would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.content_frame, prefFragment)
                    .commit();
        }
    }

    /**
     * Static nested, as the framework requires so that it can re-create the fragment without an
     * outer instance.
     */
    public static class PrefFragment extends PreferenceFragment {
        TrackManager trackManager;
        VoiceOverDao voiceOverDao;
        VoiceOverManager voiceOverManager;
        LocalizedAssetManager assetManager;

        private CheckBoxPreference distanceFeedbackPref;
        private CheckBoxPreference timeFeedbackPref;
        private CheckBoxPreference paceFeedbackPref;
        private ListPreference voiceTypePref;
        private ListPreference feedbackFrequencyPref;
        private PreferenceCategory cheersFeedbackPref;
        private Preference sampleVoice;
        private SharedPreferences sharedPreferences;
        private ProfileDao profileDao;
        /**
         * Read once when the fragment is constructed, so a later locale change takes effect only
         * when the fragment is created again.
         */
        private Locale locale = Locale.getDefault();

        /**
         * Fires for a change to any key in these shared preferences and refreshes both summaries.
         */
        SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
                updateSummaries();
            }
        };

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            trackManager = TrackManager.getInstance(getActivity());
            addPreferencesFromResource(R.xml.audio_preferences);
            sharedPreferences = OnePlusNikePlusApplication.getSharedPrefs(getActivity());
            voiceOverManager = VoiceOverManager.getInstance(getActivity());
            assetManager = LocalizedAssetManager.getInstance(getActivity());
            voiceOverDao = VoiceOverDao.getInstance(getActivity());
            profileDao = ProfileDao.getInstance(getActivity());

            // findPreference returns null when a key is missing from R.xml.audio_preferences, so
            // each of these keys must exist in that file.
            feedbackFrequencyPref = (ListPreference) getPreferenceScreen().findPreference("settings_audio_feedback_frequency");
            voiceTypePref = (ListPreference) getPreferenceScreen().findPreference("settings_audio_voice_type");
            sampleVoice = getPreferenceScreen().findPreference("settings_audio_preview_voice_over");
            timeFeedbackPref = (CheckBoxPreference) getPreferenceScreen().findPreference("settings_audio_time");
            distanceFeedbackPref = (CheckBoxPreference) getPreferenceScreen().findPreference("settings_audio_distance");
            paceFeedbackPref = (CheckBoxPreference) getPreferenceScreen().findPreference("settings_audio_pace");
            cheersFeedbackPref = (PreferenceCategory) getPreferenceScreen().findPreference("settings_audio_cheers_feedback");
            //for simplified chinese remove the facebook cheers pref
            if (locale.equals(Locale.SIMPLIFIED_CHINESE)) {
                cheersFeedbackPref.removePreference(cheersFeedbackPref.findPreference("settings_audio_cheers_facebook"));
            }


            // Any unit other than km gets the imperial arrays. Each entries array must line up
            // index by index with its values array.
            if (Unit.km == profileDao.getDistanceUnit()) {
                feedbackFrequencyPref.setEntries(R.array.settings_feedback_frequency_metric_array);
                feedbackFrequencyPref.setEntryValues(R.array.settings_feedback_frequency_metric_values_array);
            } else {
                feedbackFrequencyPref.setEntries(R.array.settings_feedback_frequency_imperial_array);
                feedbackFrequencyPref.setEntryValues(R.array.settings_feedback_frequency_imperial_values_array);
            }

            Gson gson = GsonProvider.instance().getGson();
            FeedbackFrequency selectedFeedbackFrequency = voiceOverDao.getFeedbackFrequency();

            // Each entry value is a JSON string that is deserialized to FeedbackFrequency and
            // compared with equals to the stored setting. The first match sets the index. If
            // nothing matches, no index is set here.
            for (int i=0, length = feedbackFrequencyPref.getEntryValues().length; i < length; i++) {
                CharSequence entryValue = feedbackFrequencyPref.getEntryValues()[i];
                FeedbackFrequency feedbackFrequency = gson.fromJson(entryValue.toString(), FeedbackFrequency.class);
                if (feedbackFrequency.equals(selectedFeedbackFrequency)) {
                    feedbackFrequencyPref.setValueIndex(i);
                    break;
                }
            }

            // Called after the value is chosen so the frequency summary shows the selected entry.
            updateSummaries();
        }

        /**
         * A sample run for the voice preview: a 10 km distance challenge with 4.5 km covered in
         * 1320000 ms (22 minutes), which is about 4.9 minutes per km.
         */
        final Run getConfiguredRunForVoiceOverSample() {
            Run run = new Run();
            DistanceChallenge runChallenge = new DistanceChallenge(Unit.km, 10.0f, RunDifficulty.UNKNOWN, "Unknown", true, false, 0);
            run.setRunChallenge(runChallenge);
            run.setDistance(4.5f);
            run.setDuration(1320000L);
            return run;
        }

        @Override
        public void onResume() {
            super.onResume();
            sharedPreferences.registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);

            // The preview configures the voice manager with the sample run and the asset manager's
            // language, then calls onRunTimerTick(true) once.
            sampleVoice.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    trackManager.trackPage("settings>voice>preview");
                    Run fakeRun = getConfiguredRunForVoiceOverSample();
                    voiceOverManager.configure(fakeRun, assetManager.getLanguage());
                    voiceOverManager.onRunTimerTick(true);
                    return true;
                }
            });

            distanceFeedbackPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    // The page is tracked only when the box is turned on, but the DAO is written
                    // in both cases. Returning true lets the preference store the new value.
                    if ((Boolean) o)
                        trackManager.trackPage("settings>voice>distance");
                    voiceOverDao.setDistanceFeedbackEnabled((Boolean) o);
                    return true;
                }
            });

            timeFeedbackPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    if ((Boolean) o)
                        trackManager.trackPage("settings>voice>time");
                    voiceOverDao.setTimeFeedbackEnabled((Boolean) o);
                    return true;
                }
            });

            paceFeedbackPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    if ((Boolean) o)
                        trackManager.trackPage("settings>voice>pace");
                    voiceOverDao.setPaceFeedbackEnabled((Boolean) o);
                    return true;
                }
            });

            voiceTypePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    trackManager.trackPage("settings>voice>type");
                    // The new value is parsed as an int, so the voice type entry values in XML
                    // must be integer strings; otherwise parseInt throws NumberFormatException.
                    voiceOverDao.setGender(Gender.fromInt(Integer.parseInt(o.toString())));
                    return true;
                }
            });

            feedbackFrequencyPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    trackManager.trackPage("settings>voice>interval");
                    // Deserialized from JSON in the same way as the entry values in onCreate.
                    FeedbackFrequency feedbackFrequency = GsonProvider.instance().getGson().fromJson(o.toString(), FeedbackFrequency.class);
                    voiceOverDao.setFeedbackFrequency(feedbackFrequency);
                    return true;
                }
            });

        }

        @Override
        public void onPause() {
            super.onPause();
            // Stops summary refreshes while the fragment is paused. The lines that follow clear
            // each listener that onResume set.
            sharedPreferences.unregisterOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
            distanceFeedbackPref.setOnPreferenceChangeListener(null);
            timeFeedbackPref.setOnPreferenceChangeListener(null);
            paceFeedbackPref.setOnPreferenceChangeListener(null);
            voiceTypePref.setOnPreferenceChangeListener(null);
            feedbackFrequencyPref.setOnPreferenceChangeListener(null);
            sampleVoice.setOnPreferenceClickListener(null);
        }


        final void updateSummaries() {
            // getEntry gives the label for the current value, or null when the value matches no
            // entry.
            feedbackFrequencyPref.setSummary(feedbackFrequencyPref.getEntry());
            // Read from VoiceOverDao rather than from the ListPreference; any gender other than
            // MALE shows the female label.
            voiceTypePref.setSummary(Gender.MALE == voiceOverDao.getGender() ? getString(R.string.gender_profile_male) : getString(R.string.gender_profile_female));
        }
    }
}
