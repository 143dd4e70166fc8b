/*
 * Shows the coach history by placing a CoachHistoryFragment in the layout's content frame, handing
 * it this activity's intent extras as arguments. The action bar carries the history title, a coach
 * icon and an up arrow. Both that arrow and the back key leave through navigateUp, which returns
 * to the parent activity with the home menu section selected. The menu also opens run setup,
 * prefilled from profile data, or the settings screen.
 */
package com.jalsalix.plusgps.coach;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.RunSetupActivity;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.dataprovider.ProfileProvider;
import com.jalsalix.plusgps.dataprovider.RunProvider;
import com.jalsalix.plusgps.menu.MenuSection;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.template.ProfileRunTemplate;
import com.jalsalix.plusgps.preference.PreferencesActivity;
import com.jalsalix.plusgps.running.activity.RoboSpiceFragmentActivity;
import com.jalsalix.plusgps.util.TrackManager;
import com.jalsalix.temp.Log;

public class CoachHistoryActivity extends RoboSpiceFragmentActivity {
    static final public String TAG = "CoachHistoryActivity";

    private ProfileProvider profileProvider;
    private RunProvider runProvider;
    private ProfileDao profileDao;
    private TrackManager trackManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These are looked up once here because the menu handler uses them later.
        profileProvider = ProfileProvider.getInstance(this);
        runProvider = RunProvider.getInstance(this);
        profileDao = ProfileDao.getInstance(this);
        trackManager = TrackManager.getInstance(this);

        Log.d(TAG, "onCreate");
        setContentView(R.layout.coach_history_activity_layout);

        Bundle bundle = getIntent().getExtras();
        Fragment newFragment = new CoachHistoryFragment();
        FragmentTransaction transaction = this.getFragmentManager().beginTransaction();

        // hand the activity's extras on to the fragment
        if ( bundle != null ) {
            newFragment.setArguments(bundle);
        }

        transaction.replace(R.id.content_frame, newFragment);
        // The transaction goes on the back stack, but onBackPressed never calls super, so the back
        // key does not pop it.
        transaction.addToBackStack(null);
        transaction.commit();
        setupActionBar(getString(R.string.coach_history_title));
    }

    @Override
    public void onBackPressed(){
        // back behaves like up navigation
        navigateUp();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        int id = item.getItemId();
        if (id == android.R.id.home) {
            navigateUp();
        } else if (id == R.id.menu_run) {
            Intent rsIntent = new Intent(this, RunSetupActivity.class);
            // The template combines profile stats, the latest run, the user's distance unit and
            // minutes as time unit, and reaches run setup under the "runTemplate" extra.
            rsIntent.putExtra("runTemplate", new ProfileRunTemplate(profileProvider.getProfileStats(), runProvider.getLastRun(), profileDao.getDistanceUnit(), Unit.min));
            startActivity(rsIntent);
        } else if (id == R.id.settings_menu_button) {
            startActivity(new Intent(this, PreferencesActivity.class));
            trackManager.trackLink("menu>settings");
        }
        // Every item, handled or not, reports true.
        return true;
    }

    protected void setupActionBar(String title) {
        ActionBar actionBar = getActionBar();
        actionBar.setTitle(title);
        actionBar.setIcon(R.drawable.coach_actionbar_icon);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
    }

    private void navigateUp() {
        // The parent comes from this activity's declared parent; its extra tells that screen which
        // menu section to select.
        Intent upIntent = NavUtils.getParentActivityIntent(this);
        upIntent.putExtra("home_selected_menu", MenuSection.HOME.id);
        NavUtils.navigateUpTo(this, upIntent);
        finish();
    }
}
