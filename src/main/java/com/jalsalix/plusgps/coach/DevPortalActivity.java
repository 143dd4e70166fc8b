/*
 * Hosts CoachDevPortal in a frame under a titled action bar, and sends both the back key and the
 * home button up to the parent activity instead of popping fragments.
 */
package com.jalsalix.plusgps.coach;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.jalsalix.plusgps.R;

public class DevPortalActivity extends ActionBarActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dev_portal_frame);

		// add the dev portal fragment
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		Fragment devPortalFragment = new CoachDevPortal();
		fragmentTransaction.replace(R.id.content_frame, devPortalFragment);
		// The transaction goes on the back stack, but onBackPressed below never pops it.
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();

        // set up the action bar title
        setupActionBar("Coach Dev Portal");
	}

    @Override
    public void onBackPressed() {
        // This navigates up to the parent activity declared for this one, then finishes this
        // activity.
        Intent upIntent = NavUtils.getParentActivityIntent(this);
        NavUtils.navigateUpTo(this, upIntent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        super.onOptionsItemSelected(menuItem);
        switch (menuItem.getItemId()) {
            // manually handle up behavior
            case android.R.id.home:
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                NavUtils.navigateUpTo(this, upIntent);
                finish();
                break;
        }

        // The method returns true for every item, after the superclass has seen it.
        return true;
    }

    /**
     * Sets up the action bar header
     */
    protected void setupActionBar(String title) {
        // This assumes the theme provides a support action bar; a null bar would throw here.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(title);
        actionBar.setIcon(R.drawable.coach_actionbar_icon);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
    }
}
