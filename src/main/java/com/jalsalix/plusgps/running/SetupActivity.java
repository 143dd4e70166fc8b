/*
 * Activity that runs a setup step from onCreate and then finishes itself at once, so it shows no
 * screen of its own.
 */
package com.jalsalix.plusgps.running;

import android.app.Activity;
import android.os.Bundle;

import com.jalsalix.plusgps.NikeUrbanAirshipAnalyticsHelper;

public class SetupActivity extends Activity {
	
	private static final String TAG = SetupActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startFriendsActivity();

    // Because finish() is called inside onCreate, Android goes straight to onDestroy and skips
    // onStart and onStop.
    this.finish();
	}

    private void startProfileActivity() {
    }
  
    private void startFriendsActivity() {
    }

	@Override
	public void onStart() {
		super.onStart();
		NikeUrbanAirshipAnalyticsHelper.activityStarted(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		NikeUrbanAirshipAnalyticsHelper.activityStopped(this);
	}	
}
