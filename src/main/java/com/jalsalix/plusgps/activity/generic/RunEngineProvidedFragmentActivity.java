/*
 * Base for plain Activity subclasses that defers setup until the shared run engine is initialized.
 * onCreate fetches the run engine, profile DAO and track manager instances before anything else,
 * so onSafeCreate and onSafeResume overrides can use them. Each hook runs at once if the engine is
 * ready; otherwise it runs as a command queued with executeOnInitialized. Unlike the other base
 * activities, it has no onStart hook.
 */
package com.jalsalix.plusgps.activity.generic;

import android.app.Activity;
import android.os.Bundle;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.runengine.IRunEngine;
import com.jalsalix.plusgps.runengine.RunEngine;
import com.jalsalix.plusgps.util.TrackManager;

public abstract class RunEngineProvidedFragmentActivity extends Activity{
	private static final String TAG = RunEngineProvidedFragmentActivity.class.getSimpleName(); 
	
	protected IRunEngine runEngine;
	protected ProfileDao profileDao;
	protected TrackManager trackManager;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		runEngine = RunEngine.getInstance(this);
		profileDao = ProfileDao.getInstance(this);
		trackManager = TrackManager.getInstance(this);

		if (this.runEngine.isInitialized()) {
			onSafeCreate(savedInstanceState);
		} else {
			setContentView(R.layout.black);
			this.runEngine.executeOnInitialized(new IRunEngine.RunEngineCommand() {
				@Override
				public void execute() {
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
			this.runEngine.executeOnInitialized(new IRunEngine.RunEngineCommand() {
				@Override
				public void execute() {
					onSafeResume();
				}
			});
		}
	}
	
	
	protected void onSafeCreate(Bundle savedInstanceState) {
		// Override when needed
	}
	
	protected void onSafeResume() {
		// Override when needed
	}
}
