/*
 * Callbacks reporting sync progress: start, each synced run, achievements for a run, two finish
 * events and coded errors.
 */
package com.jalsalix.plusgps.model;

import com.jalsalix.plusgps.model.run.Run;

public interface SyncListener 
{
	public void onStart();
	
	public void onRunSynced(Run run);
	
	public void onAchievementsReceived(Run run);
	
	public void onFinish();
	
	public void onFinishSync();
	
	public void onError(int errorCode);
}
