/*
 * Map activity base that runs onSafeCreate and onSafeResume once the shared run engine is
 * initialized, showing a black layout during creation if it is not ready yet. Unlike onCreate,
 * onResume never checks isInitialized and always routes onSafeResume through executeOnInitialized.
 * onStart and onStop report to the analytics helper whatever the engine's state.
 */
package com.jalsalix.plusgps.activity.generic;

import android.os.Bundle;

import com.jalsalix.plusgps.NikePlusMapActivity;
import com.jalsalix.plusgps.NikeUrbanAirshipAnalyticsHelper;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.runengine.IRunEngine;
import com.jalsalix.plusgps.runengine.RunEngine;
import com.jalsalix.temp.Log;

public abstract class RunEngineProvidedMapActivity extends NikePlusMapActivity{
	
	static final String TAG = RunEngineProvidedMapActivity.class.getSimpleName(); 
	
	protected IRunEngine runEngine;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		runEngine = RunEngine.getInstance(this);
		if (runEngine.isInitialized()) {
			onSafeCreate(savedInstanceState);
		} else {
			setContentView(R.layout.black);
			
			
			// savedInstanceState is declared final so that this deferred command can pass it to
			// onSafeCreate.
			runEngine.executeOnInitialized(new IRunEngine.RunEngineCommand() {
				@Override
				public void execute() {
					Log.d(TAG, "run engine is finished initializing");
					onSafeCreate(savedInstanceState);
				}
			});
		}
	}
	
	/**
	 * Lets subclasses queue their own work behind the same engine initialization.
	 */
	public void executeOnInitialized(IRunEngine.RunEngineCommand runnable) {
		runEngine.executeOnInitialized(runnable);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "Run engine not initialized yet. Waiting for initialization");
		
		runEngine.executeOnInitialized(new IRunEngine.RunEngineCommand() {
			@Override
			public void execute() {
				onSafeResume();
			}
		});
		
	}
	
	protected void onSafeCreate(Bundle savedInstanceState) {
		// Override when needed
	}
	
	protected void onSafeResume() {
		// Override when needed
	}

	/**
	 * Analytics start and stop calls sit outside the engine wait, so they run on every start and
	 * stop.
	 */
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
