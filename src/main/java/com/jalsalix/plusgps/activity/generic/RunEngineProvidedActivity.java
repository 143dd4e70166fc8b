/*
 * Base activity that holds back subclass setup until the shared run engine has initialized.
 * onCreate, onResume and onStart each run their onSafe counterpart at once when the engine is
 * ready. Otherwise they hand it to executeOnInitialized as a deferred command, and onCreate shows
 * a black layout meanwhile. Subclasses override the empty onSafe hooks rather than the lifecycle
 * methods.
 */
package com.jalsalix.plusgps.activity.generic;

import android.os.Bundle;

import com.jalsalix.plusgps.NikePlusActivity;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.runengine.IRunEngine;
import com.jalsalix.plusgps.runengine.RunEngine;
import com.jalsalix.temp.Log;

public abstract class RunEngineProvidedActivity extends NikePlusActivity{
	
	static final String TAG = RunEngineProvidedActivity.class.getSimpleName(); 
	
	public IRunEngine runEngine;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		runEngine = RunEngine.getInstance(this);
		
		if (this.runEngine.isInitialized()) {
			onSafeCreate(savedInstanceState);
		} else {
			setContentView(R.layout.black);
			Log.i(TAG, "RunEngine initializing...");
			this.runEngine.executeOnInitialized(new IRunEngine.RunEngineCommand() {
				@Override
				public void execute() {
					Log.i(TAG, "RunEngine initialized");
					// savedInstanceState is declared final so that this deferred command can still
					// pass it on.
					onSafeCreate(savedInstanceState);
				}
			});
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (this.runEngine.isInitialized()) {
			onSafeResume();
		} else {
			Log.i(TAG, "RunEngine initializing...");
			this.runEngine.executeOnInitialized(new IRunEngine.RunEngineCommand() {
				@Override
				public void execute() {
					Log.i(TAG, "RunEngine initialized");
					onSafeResume();
				}
			});
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if (this.runEngine.isInitialized()) {
			onSafeStart();
		} else {
			Log.i(TAG, "RunEngine initializing...");
			this.runEngine.executeOnInitialized(new IRunEngine.RunEngineCommand() {
				@Override
				public void execute() {
					Log.i(TAG, "RunEngine initialized");
					onSafeStart();
				}
			});
		}
	}
	
	/**
	 * Lets subclasses queue their own work behind the same engine initialization that the
	 * lifecycle hooks wait for.
	 */
	public void executeOnInitialized(IRunEngine.RunEngineCommand runnable) {
		this.runEngine.executeOnInitialized(runnable);
	}
	
	protected void onSafeCreate(Bundle savedInstanceState) {
		// Override when needed
	}
	
	protected void onSafeResume() {
		// Override when needed
	}
	
	protected void onSafeStart() {
		// Override when needed
	}
}
