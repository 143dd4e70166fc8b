/*
 * A summary screen that, on ending, clears pending social messages and then prepares to finish. It
 * creates no auto-sharing posts, and its action bar shows the activity icon, the title and up
 * navigation.
 */
package com.jalsalix.plusgps.summary;

import android.app.ActionBar;
import android.os.Bundle;

import com.jalsalix.plusgps.R;

public class ActivitySummary extends Summary {
	@SuppressWarnings("unused")
	private static final String TAG = ActivitySummary.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void endSummary() {

		// Clear the current social messages before finishing.
		socialProvider.clearCurrentMessages();
		
		prepareForFinish();
	}


	@Override
	protected void createAutoSharingPosts() {
		// Not used
	}
	
	@Override
	protected void createSecondaryActionBar() {
		ActionBar bar = getActionBar();
		bar.setIcon(R.drawable.menu_activity);
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setDisplayShowTitleEnabled(true);
	}
}
