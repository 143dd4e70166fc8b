/*
 * Base activity for coach screens. It reads the profile's distance unit once in onCreate and gives
 * subclasses an action bar with an up arrow. isImperial stays false until onCreate has run.
 */
package com.jalsalix.plusgps.coach;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.running.activity.RoboSpiceActivity;

public abstract class CoachSelectionActivity extends RoboSpiceActivity {

	private ProfileDao profileDao;

	private boolean isImperial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		profileDao = ProfileDao.getInstance(this);
		// Only miles counts as imperial; any other unit is treated as metric.
		isImperial = profileDao.getDistanceUnit() == Unit.mi;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;

		switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			// After starting the up navigation, this screen is closed explicitly.
			finish();
			result = true;
			break;
		default:
			// If we got here, the user's action was not recognized.
			// Invoke the superclass to handle it.
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	/**
	 * Needs the window to have an action bar, since getActionBar's result is used without a check.
	 */
	protected void setupActionBar(final String title)
	{
		final ActionBar actionBar = getActionBar();
		actionBar.setTitle(title);
		actionBar.setIcon(R.drawable.coach_actionbar_icon);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
	}
	
	public boolean isImperial() {
		return isImperial;
	}
}
