/*
 * Builds the main settings screen from an XML preference resource and connects each entry to its
 * handler. Some entries open dialogs (run countdown, calibration reset, run reminder, load all
 * runs). Others launch activities: the tour, support, about, the legal pages and the sub-settings
 * screens. Developer-only activities and a leaderboard injector are looked up by class name
 * through reflection, and the developer category is removed unless the application reports itself
 * debuggable. Summaries that mirror stored settings are recomputed by updateSettingsViews. That
 * runs on each resume and on each settings-change callback, and the fragment is registered as the
 * listener only between onResume and onPause.
 */
package com.jalsalix.plusgps.preference;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.jalsalix.plusgps.AboutNikePlusActivity;
import com.jalsalix.plusgps.NikePlusGPSApplication;
import com.jalsalix.plusgps.PrivacyTerms;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.common.net.hosts.NikeServiceHostConfiguration;
import com.jalsalix.plusgps.dao.NslDao;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.dao.VoiceOverDao;
import com.jalsalix.plusgps.dataprovider.ProfileProvider;
import com.jalsalix.plusgps.dataprovider.ResultListener;
import com.jalsalix.plusgps.dataprovider.SocialProvider;
import com.jalsalix.plusgps.dialog.LoadAllRunsDialog;
import com.jalsalix.plusgps.gui.NumberPickerDialog;
import com.jalsalix.plusgps.gui.RunReminderDialog;
import com.jalsalix.plusgps.home.TourActivity;
import com.jalsalix.plusgps.i18n.LocalizedAssetManager;
import com.jalsalix.plusgps.model.run.Profile;
import com.jalsalix.plusgps.model.social.SocialNetwork;
import com.jalsalix.plusgps.run2.RunActivity2;
import com.jalsalix.plusgps.util.ImageManager;
import com.jalsalix.plusgps.util.TrackManager;
import com.jalsalix.temp.Log;
import com.urbanairship.UAirship;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Fragment that deals with the main user preferences.
 */
public class PrefFragment extends PreferenceFragment implements SharedPreferencesWrapper.UserSettingsChangeListener {

    /**
     * Log tag for the warnings written when a reflective class or method lookup fails.
     */
    static final String TAG = PrefFragment.class.getSimpleName();

    /**
     * Confirmation dialog for the calibration reset; a new one is built on every click of the
     * reset entry.
     */
    protected AlertDialog resetConfirmationDialog;

    private PreferenceScreen environmentPreference;

    private PreferenceScreen languagePreference;

    private Preference pushDeviceTokenPreference;

    private PreferenceScreen challengePreference;

    private ListPreference orientation;

    /**
     * Localized orientation labels, indexed by the orientation's uiPosition, for both the list
     * selection and its summary.
     */
    private String[] orientations;

    private Preference support;

    private Preference forceCrashPreference;

    /**
     * Set only on debuggable builds, through a reflective getInstance call in onCreate; it stays
     * null when any lookup step fails, so every use checks it first.
     */
    LeaderboardInjector mLeaderboardInjector = null;

    private Preference appTour;

    private Preference runSchedulerPreference;

    SharedPreferencesWrapper settings;

    /**
     * Most recent countdown picker; each click of the countdown entry replaces it with a new one.
     */
    Dialog runCountDownDialog;

    LoginPreference signNikePreferences;

    /**
     * Receives the picked value and stores it as whole seconds; the float is truncated by the
     * cast, so 7.9 would be saved as 7. It only tracks and stores, and leaves the summary alone.
     */
    NumberPickerDialog.OnNumberSetListener runCountdownDialogListener = new NumberPickerDialog.OnNumberSetListener() {

        @Override
        public void onNumberSet(float value) {
            trackManager.trackPage("settings>run_countdown");
            settings.setRunCountdownTime((int) value);
        }
    };
    private LocalizedAssetManager localizedAssetManager;

    private ProfileDao profileDao;

    private VoiceOverDao voiceOverDao;

    private NslDao nslDao;

    private ImageManager imageManager;

    TrackManager trackManager;

    private Preference runCountDownPreference;

    private Preference resetCalibration;

    private ProfileProvider profileprovider;

    /**
     * Unit labels chosen by updateSettingsViews: the singular one only for exactly one second, the
     * plural one for every other value.
     */
    private String secondsSingular;

    private String secondsPlural;

    private NikeServiceHostConfiguration nikeServiceHostConfiguration;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The preference tree must be inflated before any findPreference call below. Most lookups
        // are cast or dereferenced without a null check, so those keys must exist in this
        // resource.
        addPreferencesFromResource(R.xml.user_preferences);

        // Singletons are fetched once here and shared by all the listeners created below and by
        // updateSettingsViews.
        settings = SharedPreferencesWrapper.getInstance(getActivity());
        localizedAssetManager = LocalizedAssetManager.getInstance(getActivity());
        profileDao = ProfileDao.getInstance(getActivity());
        profileprovider = ProfileProvider.getInstance(getActivity());
        imageManager = ImageManager.getInstance(getActivity());
        trackManager = TrackManager.getInstance(getActivity());
        nslDao = NslDao.getInstance(getActivity());
        voiceOverDao = VoiceOverDao.getInstance(getActivity());
        nikeServiceHostConfiguration = NikeServiceHostConfiguration.getInstance(getActivity());

        trackManager.trackPage("settings");

        // The login entry gets its data helpers here, before updateSettingsViews calls setSettings
        // and updateProfilePhoto on it during onResume.
        signNikePreferences = (LoginPreference) getPreferenceManager().findPreference("settings_signnike");
        signNikePreferences.setNslDao(nslDao);
        signNikePreferences.setProfileDao(profileDao);
        signNikePreferences.setImageManager(imageManager);
        signNikePreferences.setTrackManager(trackManager);

        runCountDownPreference = getPreferenceScreen().findPreference("run_countdown_time");
        runCountDownPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {

                // getActivity() returns null once the fragment is detached, so handlers that need
                // a context check it before building a dialog or intent.
                if (PrefFragment.this.getActivity() != null) {
                    int runCountDownTime = settings.getRunCountDownTime();
                    // The picker is bounded to 0..60 and seeded with the stored countdown time;
                    // the chosen value goes to runCountdownDialogListener.
                    runCountDownDialog = new NumberPickerDialog(PrefFragment.this.getActivity(),
                            runCountdownDialogListener,
                            runCountDownTime,
                            0,
                            60,
                            R.string.settings_runcountdown,
                            getString(R.string.settings_runcountdown_unit_generic));
                    runCountDownDialog.show();
                }
                // Returning false leaves the click unconsumed, so the framework continues its
                // default handling, such as starting an intent attached to the entry. Every
                // handler in this method returns false except the forced crash.
                return false;
            }
        });

        orientations = getResources().getStringArray(R.array.settings_screen_array);
        orientation = (ListPreference) getPreferenceScreen().findPreference("screen_orientation");
        orientation.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {

                trackManager.trackLink("settings>orientation");
                return false;
            }
        });
        // Selection and summary both index by uiPosition, so each orientation's uiPosition must be
        // a valid index into settings_screen_array.
        orientation.setValueIndex(settings.getScreenOrientation().uiPosition);
        orientation.setSummary(orientations[settings.getScreenOrientation().uiPosition]);
        orientation.setSelectable(true);

        resetCalibration = getPreferenceScreen().findPreference("settings_reset_calibration");
        resetCalibration.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                
                if (PrefFragment.this.getActivity() != null) {
                    resetConfirmationDialog = new AlertDialog.Builder(PrefFragment.this.getActivity())
                        .setMessage(getString(R.string.settings_calibration_message))
                        .setPositiveButton(R.string.settings_reset, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the positive button records anything: a calibration-reset
                                // flag in settings plus a tracked link. Cancel just closes the
                                // dialog.
                                settings.setCalibrationReset(true);
                                trackManager.trackLink("settings>reset_calibration");
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.activity_item_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();
                    resetConfirmationDialog.show();
                }

                return false;
            }
        });

        appTour = getPreferenceScreen().findPreference("settings_tour");
        appTour.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {

                if (PrefFragment.this.getActivity() != null) {
                    trackManager.trackPage("settings>tour");
                    startActivity(new Intent(PrefFragment.this.getActivity(), TourActivity.class));
                }
                return false;
            }
        });

        support = getPreferenceScreen().findPreference("settings_support");
        support.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (PrefFragment.this.getActivity() != null) {
                    Intent intent = new Intent(PrefFragment.this.getActivity(), SupportPreferencesActivity.class);
                    startActivity(intent);
                }
                return false;
            }
        });

        getPreferenceScreen().findPreference("settings_about_nike_plus").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {

                if (PrefFragment.this.getActivity() != null) {
                    trackManager.trackPage("settings>about");
                    startActivity(new Intent(PrefFragment.this.getActivity(), AboutNikePlusActivity.class));
                }
                return false;
            }
        });

        getPreferenceScreen().findPreference("go_to_coach_dev_portal").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {

                if (PrefFragment.this.getActivity() != null) {
                    try {
                        // The class is resolved by name, so there is no compile-time reference to
                        // it. If it is absent, the ClassNotFoundException is logged and no
                        // activity starts.
                        Class clazz = Class.forName("com.jalsalix.plusgps.coach.DevPortalActivity");
                        Intent intent = new Intent(PrefFragment.this.getActivity(), clazz);
                        startActivity(intent);
                    } catch (ClassNotFoundException e) {
                        Log.w(TAG, "ClassNotFoundException launching DevPortalActivity");
                    }
                }
                return false;
            }
        });
        
        getPreferenceScreen().findPreference("debug_run_activity").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {

                if (PrefFragment.this.getActivity() != null) {
                    Intent intent = new Intent(PrefFragment.this.getActivity(), RunActivity2.class);
                    startActivity(intent);
                }
                return false;
            }
        });

        // Gates both the reflective injector lookup below and, near the end of this method, the
        // removal of the developer category.
        boolean isDebuggable = false;
        if (((NikePlusGPSApplication)PrefFragment.this.getActivity().getApplication()).isDebuggable()) {
            isDebuggable = true;
            try {
                // Calls the class's getInstance(Context); invoke gets a null receiver, which works
                // for a static method. Any of the four reflective exceptions is logged and leaves
                // mLeaderboardInjector null.
                Class clazz = Class.forName("com.jalsalix.plusgps.leaderboard.LeaderboardInjectorImpl");
                if (clazz != null) {
                    Method method = clazz.getMethod("getInstance", Context.class);
                    if (method != null) {
                        mLeaderboardInjector = (LeaderboardInjector)method.invoke(null, PrefFragment.this.getActivity());
                    }
                }
            } catch (ClassNotFoundException e) {
                Log.w(TAG, "ClassNotFoundException launching LeaderboardInjectorImpl", e);
            } catch (IllegalAccessException e) {
                Log.w(TAG, "IllegalAccessException launching LeaderboardInjectorImpl", e);
            } catch (NoSuchMethodException e) {
                Log.w(TAG, "NoSuchMethodException launching LeaderboardInjectorImpl", e);
            } catch (InvocationTargetException e) {
                Log.w(TAG, "InvocationTargetException launching LeaderboardInjectorImpl", e);
            }
        }

        final CheckBoxPreference leaderboardDebugPreference = (CheckBoxPreference) getPreferenceScreen().findPreference("leaderboard_debug");
        // The checkbox starts checked only when an injector exists and reports running; without an
        // injector it shows unchecked.
        leaderboardDebugPreference.setChecked(mLeaderboardInjector != null && mLeaderboardInjector.isRunning());
        leaderboardDebugPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    if (mLeaderboardInjector != null && PrefFragment.this.getActivity() != null) {
                        if (preference instanceof CheckBoxPreference) {
                            // The checkbox toggles itself before this listener runs, so isChecked
                            // is the new state: checked starts the injector, unchecked stops it.
                            if (((CheckBoxPreference) preference).isChecked()) {
                                mLeaderboardInjector.start();
                            } else {
                                mLeaderboardInjector.stop();
                            }
                        }
                    }
                    return false;
                }
            });

        getPreferenceScreen().findPreference("settings_privacy_policy").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {

                trackManager.trackPage("settings>privacy_policy");
                // The legal page URL is chosen from the default locale's string form, for example
                // en_US. The view intent hands that URI to whichever app handles it.
                String url = PrivacyTerms.getPrivacyUrl(Locale.getDefault().toString());
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
                return false;
            }
        });

        getPreferenceScreen().findPreference("settings_terms_of_use").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {

                trackManager.trackPage("settings>terms_of_use");
                String url = PrivacyTerms.getTermsOfUseUrl(Locale.getDefault().toString());
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
                return false;
            }
        });


        // The environment and challenges screens get a launch intent only when their activity
        // class is found by name. Otherwise a warning is logged here at creation and the screen
        // keeps whatever the XML defined.
        environmentPreference = (PreferenceScreen) getPreferenceScreen().findPreference("settings_environment");
        try {
            Class clazz = Class.forName("com.jalsalix.plusgps.preference.EnvironmentPreferencesActivity");
            environmentPreference.setIntent(new Intent(getActivity(), clazz));
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "ClassNotFoundException launching EnvironmentPreferencesActivity");
        }

        challengePreference = (PreferenceScreen) getPreferenceScreen().findPreference("settings_challenges");
        try {
            Class clazz = Class.forName("com.jalsalix.plusgps.preference.ChallengesPreferencesActivity");
            challengePreference.setIntent(new Intent(getActivity(), clazz));
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "ClassNotFoundException launching ChallengesPreferencesActivity");
        }

        forceCrashPreference = getPreferenceScreen().findPreference("settings_force_crash");
        forceCrashPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Throws on the UI thread when clicked, deliberately crashing the app.
                throw new RuntimeException("This is a forced crash selected from the developer menu.");
            }
        });

        // Its summary is filled with the push channel id in updateSettingsViews.
        pushDeviceTokenPreference = getPreferenceScreen().findPreference("settings_push_device_token");

        languagePreference = (PreferenceScreen)getPreferenceScreen().findPreference("settings_language");
        // Only tracks the page. Because it returns false, the intent set further down on the same
        // entry still opens the language screen.
        languagePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                trackManager.trackPage("settings>language");
                return false;
            }
        });


        // The developer entries above are found and wired on every build; on non-debuggable builds
        // the whole category is then removed from the screen.
        if (!isDebuggable) {
            getPreferenceScreen().removePreference(
                getPreferenceScreen().findPreference("settings_developer_category")
            );
        }

        hideShealthForNotSupportedPhones();

        // Opens the run reminder dialog and tracks the page, only while attached to an activity.
        runSchedulerPreference = getPreferenceScreen().findPreference("settings_run_scheduler");
        runSchedulerPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {

                if(PrefFragment.this.getActivity() != null) {
                    RunReminderDialog dialog = new RunReminderDialog(PrefFragment.this.getActivity());
                    dialog.show();
                    trackManager.trackPage("settings>run_reminder");
                }
                return false;
            }
        });

        getPreferenceScreen().findPreference("load_all_runs").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {

                if(PrefFragment.this.getActivity() != null) {
                    new LoadAllRunsDialog(PrefFragment.this.getActivity()).show("settings");
                }
                return false;
            }
        });

        // These must be read before onResume, whose updateSettingsViews chooses between them.
        secondsSingular = getString(R.string.settings_runcountdown_unit_singular);
        secondsPlural = getString(R.string.settings_runcountdown_unit_plural);

        // The trailing false is passed through to the provider. On a response the photo refresh is
        // posted with runOnUiThread, because preference views are changed on the UI thread, and it
        // is skipped if the fragment has lost its activity. Failures are ignored and leave the
        // current photo in place.
        profileprovider.getProfileFromServer(new ResultListener<Profile>() {

            @Override
            public void onResponse(final Profile response) {

                if(PrefFragment.this.getActivity() != null) {
                    PrefFragment.this.getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            signNikePreferences.updateProfilePhoto();
                        }
                    });
                }
            }

            @Override
            public void onFailure(int errorCode) {
            }
        }, false);


        // These entries open their own activities through plain intents; the framework starts them
        // on click because no listener consumes the click.
        PreferenceScreen rootPreferenceScreen = getPreferenceScreen();

        Preference sharePreference = rootPreferenceScreen.findPreference("settings_share");
        sharePreference.setIntent(new Intent(getActivity(), SharePreferencesActivity.class));

        Preference privacyPreference = rootPreferenceScreen.findPreference("settings_privacy");
        privacyPreference.setIntent(new Intent(getActivity(), PrivacyPreferencesActivity.class));

        Preference pushNotificationPreferences = rootPreferenceScreen.findPreference("settings_push_notifications");
        pushNotificationPreferences.setIntent(new Intent(getActivity(), PushNotificationsPreferencesActivity.class));

        // This is the same preference object as languagePreference, found again by key; it gets
        // the intent that its tracking listener lets through.
        Preference langaguePreferences = rootPreferenceScreen.findPreference("settings_language");
        langaguePreferences.setIntent(new Intent(getActivity(), LanguagePreferencesActivity.class));

        Preference audioPreferences = rootPreferenceScreen.findPreference("settings_audiofeedback");
        audioPreferences.setIntent(new Intent(getActivity(), AudioPreferencesActivity.class));

        Preference retireShoePreferences = rootPreferenceScreen.findPreference("retire_shoe_preference");
        retireShoePreferences.setIntent(new Intent(getActivity(), RetireShoePreferencesActivity.class));

        SocialProvider socialProvider = SocialProvider.getInstance(getActivity());

        boolean isShareEnabled;
        // Locale.equals compares exactly, so only a default of zh_CN takes the first pair of
        // networks. zh_TW or plain zh falls to the second pair. Sharing is enabled when either
        // network of the chosen pair can be connected, and greyed out otherwise.
        if (Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE)) {
            isShareEnabled = socialProvider.isConnectable(SocialNetwork.QQ) || socialProvider.isConnectable(SocialNetwork.SINA);
        } else {
            isShareEnabled = socialProvider.isConnectable(SocialNetwork.FACEBOOK) || socialProvider.isConnectable(SocialNetwork.TWITTER);
        }
        sharePreference.setEnabled(isShareEnabled);

        boolean partnerConfigFlavor = "baidu".equals("baidu");
        if (!partnerConfigFlavor) {
            Preference partnersPreferences = rootPreferenceScreen.findPreference("settings_partners");
            partnersPreferences.setIntent(new Intent(getActivity(), PartnersPreferencesActivity.class));
        }
    }

    /**
     * Removes the settings_shealth entry from the account category when the application reports it
     * unsupported. A missing category is tolerated, and the entry itself is passed on exactly as
     * findPreference returns it.
     */
    private void hideShealthForNotSupportedPhones() {
        if (!((NikePlusGPSApplication)PrefFragment.this.getActivity().getApplication()).isSHealthSupported()) {
            PreferenceCategory preference = (PreferenceCategory) getPreferenceScreen().findPreference("settings_profile_account_settings");
            if (preference != null) {
                preference.removePreference(findPreference("settings_shealth"));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Summaries are refreshed before registering, so values changed while paused appear at
        // once; later changes arrive through onUserSettingsChange until onPause.
        updateSettingsViews();
        settings.registerUserSettingsChangeListener(this);
    }

    /**
     * Recomputes every summary that mirrors stored or remote state. Each step only overwrites, so
     * running it many times is harmless, and it is public so other code can call it.
     */
    public void updateSettingsViews() {
        signNikePreferences.setSettings(settings);
        signNikePreferences.updateProfilePhoto();

        // The unit depends only on whether the stored time equals 1: 1 gives "1 " plus the
        // singular label, while 0 and 10 get the plural label.
        String unit = settings.getRunCountDownTime() == 1 ? secondsSingular : secondsPlural;
        runCountDownPreference.setSummary(
                String.valueOf(settings.getRunCountDownTime()) + " " + unit);

        // Shows the active host configuration as its name, a colon, then its API host, both read
        // from the current configuration object.
        environmentPreference.setSummary(String.format("%s : %s", nikeServiceHostConfiguration.get().getName(), nikeServiceHostConfiguration.get().getServerConfig().getApiHost()));

        // The summary is the push library's current channel id for this device, shown as returned.
        String channelId = UAirship.shared().getPushManager().getChannelId();
        pushDeviceTokenPreference.setSummary(channelId);

        if(PrefFragment.this.getActivity() != null) {
            String locale = localizedAssetManager.getLocalizedResourceBundleName(getActivity(), voiceOverDao.getLocale());
            // The language summary is replaced and tracked only when it already has a summary that
            // differs from the current bundle name, so an unchanged language sends no tracking
            // event.
            if(languagePreference.getSummary() != null && !locale.equals(languagePreference.getSummary())) {
                languagePreference.setSummary(locale);
                // The tracked suffix is the first space-separated word of the bundle name,
                // lowercased with English rules. A name such as "English (US)" would yield
                // settings>language>english.
                String language = locale.split(" ")[0];
                trackManager.trackPage("settings>language>" + language.toLowerCase(Locale.ENGLISH));

            }
        }

        // Same change-only rule for orientation. The summary uses the localized label, while the
        // tracked suffix is the enum constant's name lowercased with English rules, so the event
        // does not vary with the UI language.
        String currentOrientation = orientations[settings.getScreenOrientation().uiPosition];
        if(orientation.getSummary() != null && !currentOrientation.equals(orientation.getSummary())) {
            orientation.setSummary(currentOrientation);
            trackManager.trackPage("settings>orientation>" + settings.getScreenOrientation().name().toLowerCase(Locale.ENGLISH));
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the wrapper stops calling back into this
        // fragment and no summaries are rebuilt while it is paused.
        settings.unregisterUserSettingsChangeListener(this);
    }

    @Override
    public void onUserSettingsChange() {
        updateSettingsViews();
    }

}
