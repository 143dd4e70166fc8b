/*
 * Activity that shows the tour layout. Creating it records in shared preferences that the user has
 * taken the tour and logs a page view. Its action bar offers up navigation back to the parent
 * activity.
 */
package com.jalsalix.plusgps.home;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import com.jalsalix.plusgps.NikePlusActivity;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.preference.SharedPreferencesWrapper;

public class TourActivity extends NikePlusActivity {

	private SharedPreferencesWrapper settings; 

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);	
	
		setContentView(R.layout.tour);
		createSecondaryActionBar();
		settings = SharedPreferencesWrapper.getInstance(this);
		settings.setUserTakenTour(true);
		
		trackManager.trackPage("home>tour");
	}
	
	protected void createSecondaryActionBar() {
		ActionBar actionBar = getActionBar();

		actionBar.setTitle(this.getString(R.string.tour));
		actionBar.setIcon(R.drawable.menu_home);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every item, marking it handled. Only the home (up) item acts: it
		// navigates to the parent declared for this activity and finishes this one.
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpTo(this, NavUtils.getParentActivityIntent(this));
			finish();
			break;
		}
		return true;
	}
}
