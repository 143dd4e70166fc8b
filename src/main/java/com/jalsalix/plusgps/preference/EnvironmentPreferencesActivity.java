/*
 * Lists every configured server host as a tappable entry and switches the app to the tapped one.
 * PrefFragment reads the current host name and adds one Preference per available host, titled with
 * its name and summarised with its API host. A click whose title differs from the current name
 * stores it in the host configuration and NslDao, reconfigures the application and refreshes the
 * Facebook app id. Any click then closes the screen, and the overridden finish opens
 * WelcomeActivity first when the launching intent carried a WELCOME extra.
 */
package com.jalsalix.plusgps.preference;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.jalsalix.plusgps.NikePlusPreferenceActivity;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.WelcomeActivity;
import com.jalsalix.plusgps.common.net.hosts.NikeServiceHost;
import com.jalsalix.plusgps.common.net.hosts.NikeServiceHostConfiguration;
import com.jalsalix.plusgps.dao.NslDao;
import com.jalsalix.plusgps.dataprovider.OnePlusNikePlusApplication;
import com.jalsalix.plusgps.social.facebook.FacebookProvider;
import com.jalsalix.temp.Log;

public class EnvironmentPreferencesActivity extends NikePlusPreferenceActivity {

    static final String TAG = EnvironmentPreferencesActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PrefFragment prefs = new PrefFragment();
        prefs.setArguments(getIntent().getExtras());

        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.content_frame, prefs).commit();
        }
    }

    @Override
    public void finish() {
        // Every close, including the one in the fragment's click handler, passes through here, so
        // launches that include WELCOME always continue to the welcome screen.
        if (getIntent().hasExtra("WELCOME")) {
            startActivity(new Intent(EnvironmentPreferencesActivity.this, WelcomeActivity.class));
        }

        super.finish();
    }

    public static class PrefFragment extends PreferenceFragment {

        NslDao nslDao;
        OnePlusNikePlusApplication onePlusApplication;
        FacebookProvider facebookProvider;
        NikeServiceHostConfiguration nikeServiceHostConfiguration;

        String currentEnvironmentName;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            nslDao = NslDao.getInstance(getActivity());
            onePlusApplication = OnePlusNikePlusApplication.getInstance(getActivity());
            facebookProvider = FacebookProvider.getInstance(getActivity());
            nikeServiceHostConfiguration = NikeServiceHostConfiguration.getInstance(getActivity());

            addPreferencesFromResource(R.xml.environment_preferences);

            // Cached so each click compares against the most recently chosen host; the click
            // listener updates it after a switch.
            currentEnvironmentName = nikeServiceHostConfiguration.get().getName();

            // host is final so each anonymous listener captures its own host.
            for ( final NikeServiceHost host : nikeServiceHostConfiguration.available()) {
                Preference pref = new Preference(getActivity());
                pref.setTitle(host.getName());
                pref.setSummary(host.getServerConfig().getApiHost().toString());

                getPreferenceScreen().addPreference(pref);

                pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference preference) {

                        // The title was set from host.getName(), so it identifies the host;
                        // equalsIgnoreCase makes "Prod" and "prod" count as the same environment.
                        String envName = preference.getTitle().toString();
                        // A null current name treats any click as a change.
                        boolean isChange = currentEnvironmentName == null ? true : !envName.equalsIgnoreCase(currentEnvironmentName);

                        if (isChange) {
                            nikeServiceHostConfiguration.set(envName);


                            currentEnvironmentName = host.getName();

                            Log.d(TAG, "Changed to environment to: " + currentEnvironmentName);
                            // The name is stored in the DAO and the configuration before configure
                            // reads nikeServiceHostConfiguration.get(), so the application is set
                            // up with the new host and not the old one.
                            nslDao.setActiveHost(currentEnvironmentName);
                            nikeServiceHostConfiguration.set(currentEnvironmentName);
                            onePlusApplication.configure(nikeServiceHostConfiguration.get());
                            facebookProvider.updateFacebookAppId();
                        }

                        // The screen closes even when the tapped host is already active.
                        if (getActivity() != null) {
                            getActivity().finish();
                        }

                        return true;
                    }
                });

            }

        }
    }

}
