/*
 * Lists the available languages and switches the app to the one chosen, downloading its resource
 * bundle first when it is not installed. The activity places PrefFragment in content_frame. The
 * fragment builds one row per locale from LocaleProvider, titled with that locale's bundle name. A
 * click stores the locale in VoiceOverDao and reinitialises LocalizedAssetManager, then either
 * finishes the activity or calls installLanguagePack. That method shows a non-cancelable progress
 * dialog and runs a LocalizedResourceBundleInstaller, whose observer updates the dialog and
 * finishes the activity when the install completes or is cancelled.
 */
package com.jalsalix.plusgps.preference;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.jalsalix.plusgps.NikePlusPreferenceActivity;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dao.VoiceOverDao;
import com.jalsalix.plusgps.i18n.LocalizedAssetManager;
import com.jalsalix.plusgps.i18n.LocalizedResourceBundleInstallCompleteInfo;
import com.jalsalix.plusgps.i18n.LocalizedResourceBundleInstallUpdateInfo;
import com.jalsalix.plusgps.i18n.LocalizedResourceBundleInstallerObserver;
import com.jalsalix.plusgps.i18n.LocalizedResourceBundleInstaller;
import com.jalsalix.plusgps.util.language.LocaleProvider;
import com.jalsalix.temp.Log;

import java.util.Locale;

public class LanguagePreferencesActivity extends NikePlusPreferenceActivity {

    static final String TAG = LanguagePreferencesActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PrefFragment prefFragment = new PrefFragment();
        // The intent extras become the fragment's arguments.
        prefFragment.setArguments(getIntent().getExtras());

        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // On recreation the FragmentManager restores the existing fragment by itself, so adding it
        // again would put a second copy in the frame.
        if (savedInstanceState == null) {
            transaction.add(R.id.content_frame, prefFragment).commit();
        }
    }

    /**
     * This fragment shows a list of languages to choose from.
     */
    public static class PrefFragment extends PreferenceFragment {

        LocalizedAssetManager localizedAssetManager;

        private LocaleProvider localeProvider;

        private LocalizedResourceBundleInstaller localizedResourceBundleInstaller;

        /**
         * Kept in a field so the installer's observer callbacks can update and dismiss it.
         */
        ProgressDialog progressDialog;

        VoiceOverDao voiceOverDao;

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            voiceOverDao = VoiceOverDao.getInstance(getActivity());
            localeProvider = LocaleProvider.getInstance(getActivity());
            localizedAssetManager = LocalizedAssetManager.getInstance(getActivity());
            // This sets the preference screen, and getPreferenceScreen() below relies on it.
            addPreferencesFromResource(R.xml.language_preferences);

            // One row per locale, in the order the provider returns them.
            for (Locale locale : localeProvider.getLocales()) {
                String localizedResourceBundleName = localizedAssetManager.getLocalizedResourceBundleName(getActivity(), locale);
                LanguagePreference languagePreference = new LanguagePreference(getActivity(), locale);
                languagePreference.setTitle(localizedResourceBundleName);
                getPreferenceScreen().addPreference(languagePreference);
                languagePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // The locale comes from the clicked row, so each listener acts on its own
                        // language.
                        Locale locale = ((LanguagePreference) preference).getLocale();
                        // The locale is saved and the asset manager reinitialised before the
                        // install check, so both happen whether or not the bundle is already
                        // present.
                        voiceOverDao.setLocale(locale);
                        localizedAssetManager.initializeForNewLanguage(locale);
                        if (!localizedAssetManager.isLocalizedResourceBundleInstalled(locale)) {
                            installLanguagePack(locale);
                        } else if (getActivity() != null) {
                            getActivity().finish();
                        }
                        // Returning true marks the click as handled.
                        return true;
                    }
                });
            }
        }

        /**
         * Does nothing when the fragment is not attached, because the dialog needs an activity.
         */
        final void installLanguagePack(Locale locale) {
            if (getActivity() != null) {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMessage(getString(R.string.settings_language_preparing_install));
                // Back presses cannot close the dialog; it closes only through the observer
                // callbacks or the fallback branches below.
                progressDialog.setCancelable(false);
                progressDialog.show();

                // These strings are resolved now, while the fragment is attached, because
                // getString needs an attached fragment and the callbacks may run later.
                final String downloadingText = getString(R.string.settings_language_downloading);
                final String installingText = getString(R.string.settings_language_installing);

                try {
                    // Both conditions are checked again here; if either fails, no install starts
                    // and the dialog and activity are closed.
                    if (localizedAssetManager.isDeviceLanguageSupported(locale) && !localizedAssetManager.isLocalizedResourceBundleInstalled(locale)) {
                        localizedResourceBundleInstaller = new LocalizedResourceBundleInstaller(localizedAssetManager);
                        localizedResourceBundleInstaller.addObserver(new LocalizedResourceBundleInstallerObserver() {
                            @Override
                            public void onLocalizedResourceBundleInstallUpdate(LocalizedResourceBundleInstallUpdateInfo localeBundleInstallUpdateReport) {
                                Log.d(TAG, "install update: " + localeBundleInstallUpdateReport.getCurrentPhase() + "/" + localeBundleInstallUpdateReport.getTotalPhaseCount()
                                        + " " + localeBundleInstallUpdateReport.getCurrentPhasePercentComplete());
                                // The value is the current phase's percent complete, measured
                                // against the dialog's default maximum of 100.
                                progressDialog.setProgress(localeBundleInstallUpdateReport.getCurrentPhasePercentComplete());
                                // Phase 1 shows the downloading text and any other phase the
                                // installing text; for example, phase 2 of 2 shows installingText.
                                progressDialog.setMessage(localeBundleInstallUpdateReport.getCurrentPhase() == 1 ? downloadingText : installingText);
                            }

                            @Override
                            public void onLocalizedResourceBundleInstallComplete(LocalizedResourceBundleInstallCompleteInfo localeBundleInstallCompleteReport) {
                                Log.d(TAG, "install complete: success= " + localeBundleInstallCompleteReport.isSuccess()
                                        + "errorMessage:" + localeBundleInstallCompleteReport.getErrorMessage());
                                // The activity finishes whether or not the install succeeded; the
                                // outcome and error message are only logged.
                                progressDialog.dismiss();
                                if (getActivity() != null) {
                                    getActivity().finish();
                                }
                            }

                            @Override
                            public void onLocalizedResourceBundleInstallCancel() {
                                Log.d(TAG, "install cancelled");
                                progressDialog.dismiss();
                                if (getActivity() != null) {
                                    getActivity().finish();
                                }
                            }
                        });
                        // The observer is registered before execute() so that no progress or
                        // completion callback is missed.
                        localizedResourceBundleInstaller.execute();
                    } else {
                        progressDialog.dismiss();
                        getActivity().finish();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Could not add localized resource observer", e);
                    progressDialog.dismiss();
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }
        }

        /**
         * A plain row that carries its Locale, so the shared click logic can recover which
         * language was picked.
         */
        class LanguagePreference extends Preference {
            private Locale locale;

            public LanguagePreference(Context context, Locale locale) {
                super(context);
                this.locale = locale;
            }

            public Locale getLocale() {
                return locale;
            }
        }
    }

}
