/*
 * Shows a list of per-unit split times for one activity passed in as a serialized Details extra
 * under the key "details". onCreate reads that extra, sets up the action bar, and calls init()
 * only when details were found. populate() picks mile or kilometer splits from the profile's
 * distance unit. It fills in each split's time since the previous split and its change from the
 * previous split, and it flags the fastest split. DistanceSplitsListAdapter renders the result.
 */
package com.jalsalix.plusgps.summary.milesplits;

import android.app.ActionBar;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalsalix.plusgps.NikePlusActivity;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.model.Details;
import com.jalsalix.plusgps.model.DistanceSplit;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.temp.Log;

import java.util.List;

public class DistanceSplits extends NikePlusActivity {

	private static final String TAG = DistanceSplits.class.getSimpleName();
	
	private ListView mileSplitsList;
	private LinearLayout listLayout;
	private DistanceSplitsListAdapter adapter;

	private ProfileDao profileDao;

	private Details details;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		profileDao = ProfileDao.getInstance(this);

		setContentView(R.layout.summary_landscape);
		
		//Grab list of split times
		mileSplitsList = (ListView) findViewById(R.id.mile_splits_list);
		listLayout = (LinearLayout) findViewById(R.id.mile_splits_list_layout);
		
		Bundle bundle = getIntent().getExtras(); 
		Log.w(TAG, "BUNDLE " + bundle);		
		
		// With no extras or no "details" key, details stays null and init() is skipped, so no
		// adapter is set and showList() is not called.
		if (bundle != null) {
			if (bundle.containsKey("details")) {
				details = (Details)bundle.getSerializable("details");
				Log.w(TAG, "BUNDLE details is " + details.getKilometerSplits().size());
			}
		}
		
		createSecondaryActionBar();
		
		ActionBar actionBar = getActionBar();
		int currentOrientation = getResources().getConfiguration().orientation;
		// The action bar is hidden in landscape and shown otherwise.
		if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			actionBar.hide();	
		} else {
			actionBar.show();
		}

		if (details != null) {
			init();
		}
	}

	public void init() {
		populate();
		showList();
	}

	private void populate() {
		List<DistanceSplit> splits;
		// Any unit other than Unit.mi falls back to kilometer splits.
		if (profileDao.getDistanceUnit() == Unit.mi) {
			splits = details.getMileSplits();
		} else {
			splits = details.getKilometerSplits();
		}
	
		// An empty split list leaves the ListView without an adapter, while showList() still makes
		// its layout visible.
		if (splits.size() > 0) {
			float lastDuration = 0;
			float lastPace = 0;
			float fastestPace = 0;
			int fastestPaceIndex = 0;

			for (int i = 0; i < splits.size(); i++) {
				DistanceSplit split = splits.get(i);

				float totalTime = UnitValue.convert(Unit.ms, split.getDuration(), Unit.s);

				// Split durations are cumulative, so each split's own time is its total minus the
				// previous total. If the conversion yields 300, 590 and 900, the per-split times
				// are 300, 290 and 310.
				float split_time = totalTime - lastDuration;
				split.setDurationSincePrevSplit(split_time);

				// The index-0 test seeds the minimum with the first split. The strict < keeps the
				// earlier split on a tie. In the example, index 1 (290) is marked fastest.
				if (split_time < fastestPace || i == 0) {
					fastestPace = split_time;
					fastestPaceIndex = i;
				}
	
				// lastPace starts at 0, so the first split's diff equals its own time (300 in the
				// example). The following diffs are -10 and +20; the adapter hides the first one.
				float pace_diff = split_time - lastPace;
				split.setPaceDiffFromPrevSplit(pace_diff);

				lastDuration = totalTime;
				lastPace = split_time;
			}
			splits.get(fastestPaceIndex).setIsFastestSplit(true);

			adapter = new DistanceSplitsListAdapter(this, R.layout.mile_splits_list_item, splits, profileDao);
			adapter.setNotifyOnChange(true);
			mileSplitsList.setAdapter(adapter);
		}
	}
	
	private void showList() {
		listLayout.setVisibility(View.VISIBLE);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	// Returns true for every item, handled or not. Home navigates up to the parent intent and
    	// then finishes this activity.
    	super.onOptionsItemSelected(item);

    	switch (item.getItemId()) {
        case android.R.id.home:
            // This is called when the Home (Up) button is pressed
            // in the Action Bar.
            NavUtils.navigateUpTo(this, NavUtils.getParentActivityIntent(this));
            finish();
            break;
    	}
		
		return true;
	}
	
    /** 
     * Sets the title, icon and up navigation of the action bar.
     */
    private void createSecondaryActionBar() {
    	ActionBar actionBar = getActionBar();
    	actionBar.setTitle(getString(R.string.summary_mile_splits));
    	actionBar.setIcon(R.drawable.menu_activity);
    	actionBar.setDisplayHomeAsUpEnabled(true);
    	actionBar.setDisplayShowTitleEnabled(true);
    }
}
