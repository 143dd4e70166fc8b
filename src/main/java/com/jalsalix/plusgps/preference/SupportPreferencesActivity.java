/*
 * Builds the support settings screen: the activity hosts a preference fragment in content_frame,
 * and the fragment inflates support_preferences and records a page view. It then fills the phone
 * entry with the locale's support number, or drops the contact category when there is none. It
 * wires the Twitter entry to open a URL taken from a string resource, and hides the live-support
 * category when the profile country is JP or CN. Each click handler records a page view before
 * launching a dial or browser intent, and only logs if no app can handle it.
 */
package com.jalsalix.plusgps.preference;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;

import com.jalsalix.plusgps.NikePlusPreferenceActivity;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.util.TrackManager;
import com.jalsalix.plusgps.util.language.LocaleProvider;
import com.jalsalix.temp.Log;

public class SupportPreferencesActivity extends NikePlusPreferenceActivity {

    public static class PrefFragment extends PreferenceFragment {
        private SupportPreference phonePreference;

        private SupportPreference twitterPreference;

        private PreferenceCategory supportContact;

        private PreferenceCategory supportLive;

        private LocaleProvider localeProvider;

        private ProfileDao profileDao;

        /**
         * Package-private rather than private, and read by the anonymous click listeners below.
         */
        TrackManager trackManager;

        /**
         * {@inheritDoc}
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Activity ctxt = this.getActivity();
            trackManager = TrackManager.getInstance(ctxt);
            localeProvider = LocaleProvider.getInstance(ctxt);
            profileDao = ProfileDao.getInstance(ctxt);
            // Must run before any findPreference call, since the lookups below cast and use the
            // results directly.
            addPreferencesFromResource(R.xml.support_preferences);
            trackManager.trackPage("settings>support");
            // Declared final so the phone click listener can capture it; null means the locale has
            // no support number.
            final String supportPhoneByLocale = localeProvider.getSupportPhoneByLocale();
            supportContact = (PreferenceCategory)this.getPreferenceScreen()
                    .findPreference("settings_support_contacts");
            phonePreference = (SupportPreference)this.getPreferenceScreen().findPreference(
                    "settings_support_phone");
            if (null != supportPhoneByLocale) {
                phonePreference.setExtraText(supportPhoneByLocale);
                phonePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        trackManager.trackPage("support>call");
                        dial(supportPhoneByLocale);
                        // Returning false reports the click as not consumed, so default preference
                        // click handling still runs after the dial.
                        return false;
                    }
                });
            } else {
                // Removes the whole contact category, not just the phone entry.
                this.getPreferenceScreen().removePreference(supportContact);
            }
            twitterPreference = (SupportPreference)this.getPreferenceScreen().findPreference(
                    "settings_support_twitter");
            twitterPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                /**
                 * {@inheritDoc}
                 */
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    trackManager.trackPage("support>twitter");
                    gotoBrowser(R.string.support_twitter);
                    return false;
                }
            });
            // Exact, case-sensitive match against the stored country code; any other value,
            // including null, keeps the live category.
            if ("JP".equals(profileDao.getCountry())
                    || "CN".equals(profileDao.getCountry())) {
                supportLive = (PreferenceCategory)this.getPreferenceScreen().findPreference(
                        "settings_support_live");
                // supportLive is assigned only in this branch and stays null for other countries.
                this.getPreferenceScreen().removePreference(supportLive);
            }
        }

        /**
         * go the browser
         */
        final void gotoBrowser(int iResId) {
            try {
                // The string resource must hold a URI that ACTION_VIEW can open.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(iResId))));
            } catch (ActivityNotFoundException e) {
                // Only ActivityNotFoundException is caught; other failures from startActivity
                // propagate to the caller.
                Log.e(TAG, "Go to browser failed" + e.getMessage());
            }
        }

        /**
         * dial a number
         */
        final void dial(String number) {
            try {
                Intent dialIntent = new Intent();
                dialIntent.setAction(Intent.ACTION_DIAL);
                // ACTION_DIAL opens the dialer with the number filled in; it does not place the
                // call.
                dialIntent.setData(Uri.parse("tel:" + number));
                startActivity(dialIntent);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "Call failed " + e.getMessage());
            }
        }

    }

    /**
     * Also used by the nested fragment's logging.
     */
    private static final String TAG = SupportPreferencesActivity.class.getSimpleName();

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PrefFragment fragment = new PrefFragment();
        // The launching intent's extras become the fragment arguments and may be null.
        fragment.setArguments(getIntent().getExtras());
        // On recreation the fragment manager restores the earlier fragment, so adding again would
        // stack a second copy; the new instance is simply dropped then.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commit();
        }
    }

}
