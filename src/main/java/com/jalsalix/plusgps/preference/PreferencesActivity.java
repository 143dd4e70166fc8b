package com.jalsalix.plusgps.preference;

import android.os.Bundle;

import com.jalsalix.plusgps.NikePlusPreferenceActivity;
import com.jalsalix.plusgps.R;

/**
 * The settings screen, opened from the settings button of the main sections: hosts PrefFragment,
 * the main user preferences.
 */
public class PreferencesActivity extends NikePlusPreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.content_frame, new PrefFragment())
                    .commit();
        }
    }
}
