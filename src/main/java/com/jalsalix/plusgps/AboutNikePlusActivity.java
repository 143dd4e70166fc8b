/*
 * An about screen: it fills a version line from build constants, shows a build-time line only when
 * the application reports itself as debuggable, fills a policy text that embeds an engine version
 * string, and sets up an action bar whose home icon closes the screen.
 */
package com.jalsalix.plusgps;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.jalsalix.temp.Log;

public class AboutNikePlusActivity extends NikePlusActivity {

    private static final String TAG = AboutNikePlusActivity.class.getSimpleName();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_nikeplus_layout);

        final TextView aboutVersion = (TextView) findViewById(R.id.about_version);
        final TextView emailView = (TextView) findViewById(R.id.about_private_policy_text);
        TextView aboutBuildDateView = (TextView) findViewById(R.id.about_build_date);


        setTitle(getString(R.string.about_nike_plus));


        // The version name, the version code in parentheses and the build type are joined into one
        // string, which becomes the single argument of the about_version format resource.
        final String versionValue = getString(R.string.about_version, BuildConfig.VERSION_NAME
                + " (" + BuildConfig.VERSION_CODE + ") " + BuildConfig.BUILD_TYPE);

        aboutVersion.setText(versionValue);

        // Unless the application reports it is debuggable, the build date view keeps the
        // visibility its layout gives it and no build time is written into it.
        if (((NikePlusGPSApplication) getApplication()).isDebuggable()) {
            String buildDateValue = BuildConfig.BUILD_TIME;
            Log.d(TAG, "buildDateValue is:" + buildDateValue);
            aboutBuildDateView.setText(getString(R.string.about_build_date, buildDateValue));
            aboutBuildDateView.setVisibility(View.VISIBLE);
        }



        // The engine version string is itself a resource, passed as the format argument of the
        // policy text.
        emailView.setText(getString(R.string.about_private_policy_text,
                getString(R.string.about_activity_engine_version)));

        createSecondaryActionBar();

    }

    protected void createSecondaryActionBar() {
        final ActionBar actionBar = this.getActionBar();
        // getActionBar can return null when the window has no action bar, so the title, icon and
        // up settings are then skipped.
        if (actionBar != null) {
            actionBar.setTitle(this.getString(R.string.about_nike_plus));
            actionBar.setIcon(R.drawable.menu_home);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Returns true for every item, whatever the superclass did, so every menu event counts as
        // handled; only home finishes the screen.
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                break;
            }
        }
        return true;
    }


}
