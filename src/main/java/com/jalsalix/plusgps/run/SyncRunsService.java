/*
 * Keeps local runs in step with the back-end and tells registered listeners how each sync goes. A
 * repeating Timer, or forceSync on a fresh thread, calls performSync, which claims the isSyncing
 * flag, hands RunSyncListener to the run provider, then starts an UpdateStatsThread that may poll
 * before fetching games, leaderboards, runs and profile. The isSyncing and modelChanged fields are
 * shared by the timer, caller and update threads, and RunSyncListener reads them to decide which
 * publish methods fire. A LOAD_ALL_RUNS_ACTION start command instead runs LoadAllRunsTask, which
 * shows download progress in a notification and broadcasts the same action on success.
 */
package com.jalsalix.plusgps.run;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.widget.Toast;

import com.jalsalix.plusgps.MainFragmentActivity;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.achievements.AchievementsCatalog;
import com.jalsalix.plusgps.dataprovider.ProfileProvider;
import com.jalsalix.plusgps.dataprovider.RunProvider;
import com.jalsalix.plusgps.model.Achievement;
import com.jalsalix.plusgps.model.LoadAllRunsListener;
import com.jalsalix.plusgps.model.SyncListener;
import com.jalsalix.plusgps.model.run.Profile;
import com.jalsalix.plusgps.model.run.Run;
import com.jalsalix.plusgps.preference.SharedPreferencesWrapper;
import com.jalsalix.plusgps.runengine.IRunEngine;
import com.jalsalix.plusgps.runengine.RunEngine;
import com.jalsalix.plusgps.running.database.HitType;
import com.jalsalix.plusgps.running.database.ResultListener;
import com.jalsalix.plusgps.running.games.model.Game;
import com.jalsalix.plusgps.running.games.provider.GamesProvider;
import com.jalsalix.plusgps.running.games.spice.RunningSpiceManager;
import com.jalsalix.plusgps.running.leaderboard.LeaderboardFetchTask;
import com.jalsalix.plusgps.summary.Summary;
import com.jalsalix.plusgps.util.Connectivity;
import com.jalsalix.plusgps.util.LocalBinder;
import com.jalsalix.plusgps.widget.WidgetProvider;
import com.jalsalix.temp.Log;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Handles syncing runs with the back-end; game requests go through a spice manager.
 */
public class SyncRunsService extends Service {

	/**
	 * Used both as the start-command action that triggers a full run download and as the broadcast
	 * action sent when that download succeeds.
	 */
	public static final String LOAD_ALL_RUNS_ACTION = "load_all_runs_action";
	
    private static final String TAG = SyncRunsService.class.getSimpleName();
    
    protected RunningSpiceManager spiceManager = new RunningSpiceManager();

    /**
     * Milliseconds slept before each sync-status poll, so up to MAX_RETRIES polls wait at most 5 ×
     * 5000 = 25 seconds in total.
     */
    private static final int TIME_BETWEEN_POLLS = 5000; // 5 seconds
    
    private static final String SYNC_TIMER = "SyncRunsTimer";
    
    /**
     * Replaced by a new Timer in every scheduleTask call, since a cancelled Timer cannot be
     * rescheduled.
     */
    private Timer syncTimer;
    
    /**
     * Period in milliseconds between automatic sync attempts once the timer is scheduled.
     */
    private static final int UPDATE_INTERVAL = 180000; // 3 minutes
    
    private IRunEngine runEngine;
    private RunProvider runProvider;
    private ProfileProvider profileProvider;
    private SharedPreferencesWrapper settings;
    private AchievementsCatalog achievementsCatalog;
    private LeaderboardFetchTask leaderboardFetchTask;
    protected GamesProvider gamesProvider;

	WidgetProvider widgetProvider;

	/**
	 * Handle to the last started download task; loadAllRuns checks its status so only one runs at
	 * a time.
	 */
	private AsyncTask<Void, Integer, Boolean> loadAllRuns;

	
    
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "Creating service");        
        // Each collaborator is fetched as a singleton once here; the spice manager is started
        // last, stopped again in onDestroy, and handed by updateGames to the games provider.
        runEngine = RunEngine.getInstance(this);        
        runProvider = RunProvider.getInstance(this);
        profileProvider = ProfileProvider.getInstance(this);
        settings = SharedPreferencesWrapper.getInstance(this);
        achievementsCatalog = AchievementsCatalog.getInstance(this);
        widgetProvider = WidgetProvider.getInstance(this);
        leaderboardFetchTask = LeaderboardFetchTask.getInstance(this);
        gamesProvider = GamesProvider.getInstance(this);
        spiceManager.start(this);
    }

    /**
     * Creates a timer that will trigger repeatedly based on the UPDATE_INTERVAL.
     * The task will check the Auto Sync preference before syncing.
     */
	private void scheduleTask() {
		// The first run has zero delay, so scheduling triggers an immediate sync check, then
		// repeats every UPDATE_INTERVAL.
		syncTimer = new Timer(SYNC_TIMER);
		syncTimer.schedule(new UpdateTask(), 0, UPDATE_INTERVAL);
	}
	
	/**
	 * Runs on the timer's own thread; the auto-sync preference is read again on each tick, so
	 * turning it off stops syncing even though the timer keeps firing.
	 */
	private class UpdateTask extends TimerTask {
		@Override
		public void run() {
			Log.d(TAG, "Running Update Task");			
			if(settings.getAutoSync()) {
				performSync(false);
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "Starting service");
		// The intent can be null when the system restarts the service, hence the null check before
		// reading the action.
		if (intent != null && LOAD_ALL_RUNS_ACTION.equals(intent.getAction())) {
			loadAllRuns();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
        // Each bind gets a new LocalBinder around this instance.
        return new LocalBinder<SyncRunsService>(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the timer, and stops the spice manager only if it was started, undoing the setup
		// from onCreate.
		stopTimer();
		if(spiceManager.isStarted()) {
			spiceManager.shouldStop();
		}
	}

    /**
     * Single listener shared by performSync and every UpdateStatsThread; it resets isSyncing and
     * modelChanged.
     */
    private RunSyncListener syncListener = new RunSyncListener();

    /**
     * Set under the lock in tryStartSync and cleared in RunSyncListener.onFinish on the update
     * thread; volatile so isSyncing() sees the change from any thread.
     */
    private volatile boolean isSyncing = false;

    /**
     * The check-and-set is synchronized so two threads, such as the timer and forceSync, cannot
     * both start a sync; returns false while one is running.
     */
    private synchronized boolean tryStartSync() {
        if (isSyncing) {
            return false;
        }
        isSyncing = true;
        return true;
    }
    
    /**
     * Cleared by RunSyncListener.onStart and set when runs arrive or a user sync ends; decides
     * whether performSync polls and whether onChanged listeners fire.
     */
    private boolean modelChanged = false;
    
    final void performSync(boolean userInitiated) {
		// tryStartSync is evaluated last so the flag is claimed only after the engine,
		// connectivity and initialization checks pass; it stays set until UpdateStatsThread ends
		// and onFinish clears it.
		if (!runEngine.checkIsActive() && Connectivity.isConnected(this) && runEngine.isInitialized() && tryStartSync()) {
	        syncListener.onStart();
	        Log.d(TAG, "Running Sync");

	        runProvider.sync(syncListener);
	        // onStart has just cleared modelChanged, so it is true here only if onRunSynced fired
	        // during runProvider.sync; then runProvider.complete() supplies the sync id to poll.
	        if ( modelChanged ) {
	        	// run provider will start syncing with the back-end in the background. Poll until it is done, and then we'll
	        	// sync the profile info.
	        	updateStats(true, runProvider.complete(), TIME_BETWEEN_POLLS, userInitiated);
	        }
	        else {	
	        	// If the model hasn't changed, don't wait for a background thread to finish, just sync immediately.
	        	updateStats(userInitiated);
	        }
	        
	        // A user-initiated sync always sets modelChanged, so the onFinishSync call below
	        // publishes onChanged even when no run was synced.
	        if(userInitiated)
	        	modelChanged = true;
	        
            // Runs right after the update thread is started, not after it ends; that thread's own
            // onFinish later publishes onEnd.
            syncListener.onFinishSync();
		}
	}
    
	/**
	 * Ask the back-end for the latest profile information.
	 * Also retrieve leaderboards and games info.
	 *  
	 * @param pollForSyncComplete Whether we should loop and periodically check to see if the back-end has finished processing our run.
	 * @param syncId The sync id that was generated by the back-end.     
	 * @param waitTimeBetweenPolls Interval between the polls.
	 * @param forceUpdateAllRuns Setting forceUpdateAllRuns to true can be used to force-fetch all runs for a user.
	 */
	public void updateStats(boolean pollForSyncComplete, String syncId, int waitTimeBetweenPolls, boolean forceUpdateAllRuns) {
		// Returns at once; all the network work happens on the new thread.
		UpdateStatsThread thread = new UpdateStatsThread(pollForSyncComplete, syncId, waitTimeBetweenPolls, forceUpdateAllRuns);
		thread.start();
	}
	
	public void updateStats(boolean forceUpdateAllRuns) {
		// No sync id and no polling, so the thread goes straight to leaderboards and profile and
		// skips games.
		UpdateStatsThread thread = new UpdateStatsThread(false, null, 0, forceUpdateAllRuns);
		thread.start();
	}
	
	/**
	 * Responsible for fetching remote data after a sync.
	 */
	class UpdateStatsThread extends Thread {
		/**
		 * Upper bound on status polls; after five unfinished replies the thread carries on as if
		 * the sync were done.
		 */
		private static final int MAX_RETRIES = 5;
		
		private String syncId;
		private int waitTimeBetweenPolls = 0;
		private boolean pollForSyncComplete;
		private boolean forceUpdateAllRuns;

		/**
		 * Instantiates a thread to fetch profile, leaderboard, and games information.
		 *  
		 * @param pollForSyncComplete Whether we should loop and periodically check to see if the back-end has finished processing our run.
		 * @param syncId The sync id that was generated by the back-end.     
		 * @param waitTimeBetweenPolls Interval between the polls.
		 * @param forceUpdateAllRuns Setting forceUpdateAllRuns to true can be used to force-fetch all runs for a user.
		 */
		public UpdateStatsThread(boolean pollForSyncComplete, String syncId, int waitTimeBetweenPolls, boolean forceUpdateAllRuns) {
			this.waitTimeBetweenPolls = waitTimeBetweenPolls;
			this.syncId = syncId;
			this.pollForSyncComplete = pollForSyncComplete;
			this.forceUpdateAllRuns = forceUpdateAllRuns;
		}
		
        @Override
        public void run() {
            super.run();
            try {
            	// If we have a sync ID, poll the back-end until it tells us that the sync has finished.
                if (syncId != null || pollForSyncComplete) {

                	// With waitTimeBetweenPolls 5000 the loop sleeps 5 s, asks for the status, and
                	// repeats up to five times, stopping at the first finished reply.
                	for (int i = 0; i < MAX_RETRIES; i++) {
                		// Wait a little bit between polls
                        Thread.sleep(waitTimeBetweenPolls);
                        
                        boolean syncFinished = runProvider.getSyncStatus(syncId);
                        
                        // If the sync is finished, stop polling.
                        if (syncFinished) {
                            break;
                        }
                	}
                }

                // Games are refreshed only on the polling path, that is after a sync that changed
                // runs.
                if ( pollForSyncComplete ) {
	                updateGames();
                }

    			leaderboardFetchTask.execute(true);

                // Fetch the newest profile and summary stats
                if (profileProvider.hasProfileChanged(syncListener) || forceUpdateAllRuns) {
                    // Setting modelChanged here makes onFinish in the finally block publish
                    // onChanged.
                    profileProvider.getUpdatedRunsFromServer(syncListener);
                    modelChanged = true;
                }

				// The profile is re-fetched on every pass; widgets refresh only when it arrives,
				// and a failure is ignored.
				profileProvider.getProfileFromServer(new com.jalsalix.plusgps.dataprovider.ResultListener<Profile>() {
					@Override
					public void onResponse(Profile result) {
						widgetProvider.updateAll();
					}

					@Override
					public void onFailure(int error) {
					}
				}, true);
            } catch (InterruptedException e) {
                // An interrupt during a sleep abandons the remaining fetches; the finally block
                // still runs.
                e.printStackTrace();
            } finally {
                // The finally block runs onFinish, which clears isSyncing, on every exit path, so
                // a failed update cannot leave syncing stuck on.
                if (syncListener != null){
                    syncListener.onFinish();
                }
            }
        }

    }
    
    /**
     * Callbacks delivered by the publish methods below; they run on whichever thread publishes,
     * often a timer or background thread rather than the UI thread.
     */
    public interface OnChangedListener {
        public void onChanged();
        public void onStart();
        public void onError();
        public void onEnd();
        public void onAchievementsReceived(Run run);
    }

    /**
     * Copy-on-write, so each publish loop iterates a snapshot: listeners may add or remove
     * themselves during a callback without a ConcurrentModificationException.
     */
    private List<OnChangedListener> onChangeListeners = new CopyOnWriteArrayList<OnChangedListener>();

    public synchronized void addOnChangeListener(OnChangedListener listener) {
        this.onChangeListeners.add(listener);
        Log.d(TAG, "Sync: Number of listeners: " + onChangeListeners.size());

    }
    
    public void removeOnChangeListener(OnChangedListener listener) {
        this.onChangeListeners.remove(listener);
    }

    /**
     * Each publish method calls one callback on every registered listener in the order they were
     * added.
     */
    public void publishOnChange(){
        for (OnChangedListener listener : onChangeListeners)
            listener.onChanged();
    }

    public void publishOnStart(){
        for (OnChangedListener listener : onChangeListeners)
            listener.onStart();
    }

    public void publishOnError(){
        for (OnChangedListener listener : onChangeListeners)
            listener.onError();
    }

    public void publishOnEnd(){
        Log.d(TAG, "Sync: Number of listeners: " + onChangeListeners.size());
        for (OnChangedListener listener : onChangeListeners)
            listener.onEnd();
    }

    public void publishOnAchievementsReceived(Run run){
        for (OnChangedListener listener : onChangeListeners)
            listener.onAchievementsReceived(run);
    }

    public void updateGames() {
    	// The listener ignores both result and failure, so this call only triggers the fetch.
    	updateGames(new ResultListener<List<Game>>(){
			@Override
			public void onResponse(List<Game> result, HitType hitType) {
			}

			@Override
			public void onFailure(Exception e) {
			}
    	});
    }
    
    public void updateGames(ResultListener<List<Game>> resultListener) {
    	Log.i(TAG, "updateGames()");
    	gamesProvider.getGames(spiceManager, resultListener);
    }

	/**
	 * Receives callbacks from the run and profile providers and turns them into publish calls,
	 * while maintaining the isSyncing and modelChanged flags.
	 */
	public class RunSyncListener implements SyncListener {

		@Override
		public void onStart(){
			isSyncing = true;
			// Reset so later checks see only changes made during this sync.
			modelChanged = false;
			publishOnStart();
		}

		@Override
		public void onRunSynced(Run run){
			// Any synced run marks the model changed, which sends performSync down the polling
			// path.
			modelChanged = true;
		}

		@Override
		public void onError(int error){
			publishOnError();
		}

		@Override
		public void onFinish(){
			// Called from UpdateStatsThread's finally block; unlike onFinishSync it leaves
			// modelChanged set until the next onStart.
			isSyncing = false;

			if(modelChanged){
				publishOnChange();
			}
			publishOnEnd();
		}

		@Override
		public void onAchievementsReceived(Run run) {
			// The notification goes first because sendNotification replaces the run's achievements
			// with the filtered list that listeners then receive.
			sendNotification(run);
			publishOnAchievementsReceived(run);
		}

		/**
		 * Called once the run sync has finished; signals listeners if the model changed.
		 */
		@Override
		public void onFinishSync() {
			Log.i(TAG, "SyncRunsService onFinishSync()");

			if (modelChanged) {
				publishOnChange();
				// Cleared so the later onFinish publishes onChanged again only if the update
				// thread sets the flag anew.
				modelChanged = false;
			}
		}
	}


    private void sendNotification(Run run){
        Context context = getApplicationContext();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        long when = System.currentTimeMillis();

        List<Achievement> knownAchievements = run.getKnownAchievements(achievementsCatalog);
        // The filtered list is written back to the run, so the count in the text matches the run's
        // stored achievements.
        knownAchievements = filterUndesiredAchievements(knownAchievements);

        run.setAchievements(knownAchievements);
        int achievementNum = knownAchievements.size();
        String tickerText = context.getResources().getString(R.string.notification_achievement_received_description, achievementNum);
        CharSequence contentTitle = context.getResources().getString(R.string.notification_achievement_received_title);

        Intent intent = new Intent(context, Summary.class);

        intent.putExtra("run_id", run.getId());
        intent.putExtra("show_achievement_extra", true);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras, so a tap opens the latest run.
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new Notification(R.drawable.notification_icon, tickerText, when);
        notification.setLatestEventInfo(context, contentTitle, tickerText, pi);

        // Auto-cancel removes the notification when tapped; only-alert-once keeps later updates to
        // it silent.
        notification.flags |= Notification.FLAG_AUTO_CANCEL|Notification.FLAG_ONLY_ALERT_ONCE;

        // Fixed id 1 replaces any earlier achievement notification and stays apart from the
        // download notification's id 0.
        notificationManager.notify(1, notification);
    }

    /**
     * Removes matching entries through the iterator, which avoids ConcurrentModificationException,
     * and returns the same list object; getName must be non-null, and getDate must be non-null for
     * names containing the substring.
     */
    private List<Achievement> filterUndesiredAchievements(List<Achievement> knownAchievements){

        // Drops ATHENIAN achievements that are not dated 2012-08-12.
        for (Iterator<Achievement> iterator = knownAchievements.iterator(); iterator.hasNext();) {
        	Achievement achievement = iterator.next();
        	Log.i(TAG, "ACHIEVEMENT NAME: "+achievement.getName());
        	Date date = achievement.getDate();
            // Date.getYear() counts from 1900
            if (achievement.getName().contains("ATHENIAN") && (date.getYear() != 2012 - 1900 || date.getMonth() != 7 || date.getDate() != 12)) {
                iterator.remove();
                Log.i(TAG, "REMOVING GAME ON WORLD ACHIEVEMENT FOR AN UNNECESARY DAY");
            }

        }
        return knownAchievements;
    }

    /**
     * Restarts the timer, which causes an immediate check; does nothing when auto-sync is off.
     */
    public void sync(){
    	restartTimer();
    }
    
    public void forceSync(){
    	// Runs performSync off the caller's thread, marked user-initiated so all runs are
    	// force-fetched and onChanged always fires.
    	new Thread(){
    		@Override
    		public void run() {
    			performSync(true);
    		}    		
    	}.start();	    	
    }

	/**
	 * cancel stops future ticks and purge drops cancelled tasks from the queue; a tick already
	 * running is not interrupted.
	 */
	public void stopTimer() {
		if (syncTimer != null) {
			syncTimer.cancel();
			syncTimer.purge();
		}
	}

    /**
     * Restarting resets the period, so the next automatic sync after the immediate one comes a
     * full UPDATE_INTERVAL later.
     */
    public void restartTimer() {
    	if (settings.getAutoSync()) {
			// stops the timer if already running
			stopTimer();
			// starts the timer from the beginning
			scheduleTask();
    	}
    }

	public boolean isSyncing() {
		return isSyncing;
	}

	private void loadAllRuns() {
		// A new task starts only if none exists or the last one is FINISHED, so a request while
		// one is pending or running is ignored; an AsyncTask runs once, hence a new object each
		// time.
		if (loadAllRuns == null || loadAllRuns.getStatus() == AsyncTask.Status.FINISHED) {
			loadAllRuns = new LoadAllRunsTask().execute();
		}
	}

	/**
	 * Serves as its own LoadAllRunsListener: provider callbacks set success and publish progress,
	 * which AsyncTask forwards to the main thread.
	 */
	private class LoadAllRunsTask extends AsyncTask<Void, Integer, Boolean> implements LoadAllRunsListener {
		private NotificationManager mNotifyManager;
		private Notification.Builder mBuilder;
		private boolean success = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			Toast.makeText(getBaseContext(), R.string.download_started, Toast.LENGTH_LONG).show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// success is returned as it stands when loadAllRuns returns, so it is true only if
			// onFinish was called before then.
			profileProvider.loadAllRuns(this);
			return success;
		}

		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

			// Progress is out of 100; for example 40 draws the bar 40% full.
			int progress = values[0];

			mBuilder.setProgress(100, progress, false);
			// Ongoing keeps the notification from being swiped away while the download runs.
			mBuilder.setOngoing(true);

			Notification notification = null;
			// Builder.build() exists from Jelly Bean on; older platforms use getNotification().
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				notification = mBuilder.build();
			} else {
				notification = mBuilder.getNotification();
			}
			// Id 0, so each update replaces the same progress notification.
			mNotifyManager.notify(0, notification);
		}

		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Manager and builder are set in onStart; if the provider never called it, no final
			// notification, toast or broadcast appears.
			if (mNotifyManager != null) {
				if (result) {
					mBuilder.setContentText(getString(R.string.load_complete));
					mBuilder.setProgress(100, 100, false);

					Toast.makeText(getBaseContext(), R.string.download_finished, Toast.LENGTH_LONG).show();

					Intent intent = new Intent(LOAD_ALL_RUNS_ACTION);
					// Broadcasting this action tells receivers the full download has finished.
					sendBroadcast(intent);
				} else {
					mBuilder.setContentText(getString(R.string.load_error));

					Toast.makeText(getBaseContext(), R.string.download_error, Toast.LENGTH_LONG).show();
				}
				// Clearing ongoing lets the user dismiss the final notification, which replaces
				// the progress one through id 0.
				mBuilder.setOngoing(false);

				Notification notification = null;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					notification = mBuilder.build();
				} else {
					notification = mBuilder.getNotification();
				}
				mNotifyManager.notify(0, notification);
			}
		}

		@Override
		public void onError() {
			// onError and onFinish set the value that doInBackground returns.
			success = false;
		}

		@Override
		public void onFinish() {
			success = true;
		}

		@Override
		public void onProgress(int progress) {
			publishProgress(progress);
		}

		@Override
		public void onStart() {
			// Tapping the download notification opens the main activity.
			Intent intent = new Intent(getBaseContext(), MainFragmentActivity.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			mBuilder = new Notification.Builder(getBaseContext());
			mBuilder.setContentTitle(getString(R.string.nikerunning))
					.setContentText(getString(R.string.loading_all_runs))
					.setSmallIcon(R.drawable.notification_icon)
					.setContentIntent(pendingIntent)
					.setOngoing(true);

			// Shows the notification at 0% at once; publishProgress routes through
			// onProgressUpdate on the main thread.
			publishProgress(0);
		}
	}
}
