package com.jalsalix.plusgps.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.dao.VoiceOverDao;
import com.jalsalix.plusgps.model.FeedbackFrequency;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.start.AppStart;

import java.util.Locale;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The settings screens' PrefFragments save what the user picks to the DAOs the run reads.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsPreferencesTest {

    private Application app;

    // as on a device, the services the app binds are the ones its manifest declares
    @Rule
    public final TestRule realServices = AppStart.realServices();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private static PreferenceFragment settingsOf(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Taps the preference, then the given entry of the list it opens; the list closes itself with
     * a runnable posted to its window, which Robolectric does not run, so the test closes it.
     */
    private static void pick(PreferenceFragment settings, String key, int entry) {
        settings.findPreference(key).performClick(settings.getPreferenceScreen());
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(list).clickOnItem(entry);
        list.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Miles picked as the unit of measure become the profile's distance unit. */
    @Test
    public void unitOfMeasureIsSavedToTheProfile() {
        ProfileDao profileDao = ProfileDao.getInstance(app);
        profileDao.setDistanceUnit(Unit.km);
        Activity profile = Robolectric.buildActivity(ProfilePreferencesActivity.class).setup().get();
        pick(settingsOf(profile), "distance_unit", 0);
        assertEquals(Unit.mi, profileDao.getDistanceUnit());
    }

    /**
     * The settings screen opens the audio feedback settings, whose pace switch and interval go to
     * the voice-over settings.
     */
    @Test
    public void audioFeedbackIsSavedToTheVoiceOver() {
        Activity main = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        PreferenceFragment settings = settingsOf(main);
        settings.findPreference("settings_audiofeedback").performClick(settings.getPreferenceScreen());
        Intent audioIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(AudioPreferencesActivity.class.getName(), audioIntent.getComponent().getClassName());

        Activity audio = Robolectric.buildActivity(AudioPreferencesActivity.class, audioIntent).setup().get();
        PreferenceFragment feedback = settingsOf(audio);
        feedback.findPreference("settings_audio_pace").performClick(feedback.getPreferenceScreen());
        pick(feedback, "settings_audio_feedback_frequency", 3);

        VoiceOverDao voiceOverDao = VoiceOverDao.getInstance(app);
        assertFalse(voiceOverDao.isPaceFeedbackEnabled());
        assertEquals(FeedbackFrequency.Type.TIME, voiceOverDao.getFeedbackFrequency().getType());
        assertEquals(5f, voiceOverDao.getFeedbackFrequency().getValue().value, 0f);
        // the defaults again, for the tests that follow
        voiceOverDao.setPaceFeedbackEnabled(true);
        voiceOverDao.setFeedbackFrequency(new FeedbackFrequency(FeedbackFrequency.Type.DISTANCE, new UnitValue(Unit.mi, 1f)));
    }

    /** A runner in the United Arab Emirates, reading in English, opens the terms of use from settings. */
    @Test
    public void termsOfUseOpenATermsPage() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("en", "AE"));
        try {
            Activity main = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
            PreferenceFragment settings = settingsOf(main);
            settings.findPreference("settings_terms_of_use").performClick(settings.getPreferenceScreen());
            String url = shadowOf(main).getNextStartedActivity().getDataString();
            assertTrue(url, url.contains("terms"));
        } finally {
            Locale.setDefault(locale);
        }
    }
}
