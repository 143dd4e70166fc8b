/*
 * Base activity that looks up the shared application object once in onCreate and reports each
 * start and stop to the analytics helper, so subclasses get both without repeating them.
 */
package com.jalsalix.plusgps.running;

import android.app.Activity;
import android.os.Bundle;

import com.jalsalix.oneplussdk.user.User;
import com.jalsalix.plusgps.NikeUrbanAirshipAnalyticsHelper;
import com.jalsalix.plusgps.dataprovider.OnePlusNikePlusApplication;

@SuppressWarnings("deprecation")
public class BaseActivity extends Activity {
	private OnePlusNikePlusApplication onePlusApplication;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		onePlusApplication = OnePlusNikePlusApplication.getInstance(this);
	}	
	
	/**
	 * Valid only after onCreate, because the application field stays null until then.
	 */
	public User getOnePlusUser(){
		return onePlusApplication.getUser();
	}
	
	public OnePlusNikePlusApplication getOnePlusApplication(){
		return onePlusApplication;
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
