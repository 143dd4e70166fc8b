/*
 * Shows the splash layout while it records a splash page view and refreshes widgets. For a
 * logged-in user it also loads the profile, fetches friends and leaderboard, and binds the run
 * sync service. A main-thread timer then calls exit, which opens MainFragmentActivity when logged
 * in or WelcomeActivity otherwise, unbinds the service and finishes. The timer is posted for one
 * second in onCreate, cancelled in onPause and reposted for half a second in onResume, so leaving
 * and returning gives a shorter wait. Separately, a run that the run engine reports as active
 * opens RunActivity2.
 */
package com.jalsalix.plusgps;

import android.accounts.Account;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.RelativeLayout;

import com.jalsalix.plusgps.account.AccountUtils;
import com.jalsalix.plusgps.activity.generic.RunEngineProvidedActivity;
import com.jalsalix.plusgps.dao.NslDao;
import com.jalsalix.plusgps.dataprovider.ProfileProvider;
import com.jalsalix.plusgps.dataprovider.ResultListener;
import com.jalsalix.plusgps.friends.UserFriendsProvider;
import com.jalsalix.plusgps.menu.MenuSection;
import com.jalsalix.plusgps.model.run.Profile;
import com.jalsalix.plusgps.notification.UrbanAirshipTagger;
import com.jalsalix.plusgps.partner.PartnerUtils;
import com.jalsalix.plusgps.preference.SharedPreferencesWrapper;
import com.jalsalix.plusgps.run.SyncRunsService;
import com.jalsalix.plusgps.run2.RunActivity2;
import com.jalsalix.plusgps.runengine.IRunEngine;
import com.jalsalix.plusgps.social.facebook.FacebookProvider;
import com.jalsalix.plusgps.util.LocalBinder;
import com.jalsalix.plusgps.util.TrackManager;
import com.jalsalix.plusgps.util.ViewMemoryHelper;
import com.jalsalix.plusgps.util.language.LocaleProvider;
import com.jalsalix.plusgps.widget.WidgetProvider;
import com.jalsalix.temp.Log;

import java.util.Hashtable;

public class SplashActivity extends RunEngineProvidedActivity {
	final static String TAG = SplashActivity.class.getSimpleName();

	/**
	 * Bound to the main looper so the timer's call to exit runs on the UI thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Pending exit callback; null means nothing is posted, and onResume uses that to decide
	 * whether to post a new one.
	 */
	Runnable mTimer;
	private RelativeLayout splash;

	private NslDao nslDao;
    private WidgetProvider widgetProvider;
    private FacebookProvider facebookProvider;
    private LocaleProvider localeProvider;

	private SharedPreferencesWrapper settings;

	/**
	 * Set in onCreate after the page tracking, so the time that exit logs covers layout setup
	 * through navigation.
	 */
	private long startTime; //for identifying slower app starts

    ProfileProvider profileProvider;
    UserFriendsProvider friendsProvider;
    protected TrackManager trackManager;

	private SharedPreferences sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		profileProvider = ProfileProvider.getInstance(this);
		nslDao = NslDao.getInstance(this);
        widgetProvider = WidgetProvider.getInstance(this);
        facebookProvider = FacebookProvider.getInstance(this);
        localeProvider = LocaleProvider.getInstance(this);
        friendsProvider = UserFriendsProvider.getInstance(this);
		settings = SharedPreferencesWrapper.getInstance(this);
		trackManager = TrackManager.getInstance(this);
		
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		//send the core attributes along with the splash page view
		final Hashtable<String, Object> contextData = new Hashtable<String, Object>();
		// All six add calls fill the same table before trackPage, so the splash event carries
		// every setting collected here.
		trackManager.addAccountSettingsToContextData(contextData);
		trackManager.addAppSettingsToContextData(contextData);
		trackManager.addFeedbackSettingsToContextData(contextData);
		trackManager.addShareSettingsToContextData(contextData);
		trackManager.addGoogleFitConnectionStatusToContextData(contextData);
		trackManager.addShealthConnectionStatusToContextData(contextData);
		trackManager.trackPage("splash", contextData);
		Log.i(TAG, "In SplashActivity.onCreate");
		startTime = System.currentTimeMillis();

		setContentView(R.layout.splash);
		splash = (RelativeLayout) findViewById(R.id.splash);
		// tryLogin runs host, app and locale setup before its logged-in checks, whatever the login
		// state.
		tryLogin();
        widgetProvider.updateAll();

		checkRunInProgress();
		
		settings.setLastMenuSection(MenuSection.HOME);

		// The runnable clears mTimer after exit, so a later onResume sees no pending timer.
		mTimer = new Runnable() {
			public void run() {
				exit();
				mTimer = null;
			}
		};
		mHandler.postDelayed(mTimer, 1000);


	}

    @Override
	protected void onPause() {
		super.onPause();
		// Cancelling here stops exit from firing while the activity is not in front; onResume then
		// posts a fresh 500 ms timer.
		if (mTimer != null) {
			mHandler.removeCallbacks(mTimer);
			mTimer = null;
		}
		unbindServices();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On the first resume after onCreate, mTimer is still set, so no second timer is posted;
		// only a resume after onPause schedules one.
		if (mTimer == null) {
			mTimer = new Runnable() {
				public void run() {
					exit();
					mTimer = null;
				}
			};
			mHandler.postDelayed(mTimer, 500);
		}
	}


	/**
	 * Unbinds only once the connection has delivered a service; exit, onPause and onDestroy can
	 * each call this, and any exception is logged as a warning and swallowed.
	 */
	private void unbindServices() {
		try {
			if (syncService != null) {
				if (syncServiceConnection != null) {
					unbindService(syncServiceConnection);
				}
			}
		} catch (Exception e) {
			Log.w(TAG, e.getMessage());
		}

	}

	private void tryLogin() {
		((NikePlusGPSApplication) getApplication()).setupHost();
		((NikePlusGPSApplication) getApplication()).configureOpenPlusApplication();
        localeProvider.setup();

		// Everything below needs a login; a logged-out user falls through, and exit later opens
		// WelcomeActivity.
		if (nslDao.isLoggedIn()) {
			getProfile();
			getNikeFriendsAndLeaderboard();
			connectToService();
            // set tags only if applicable
            if (!"baidu".equals("baidu")) {
            	final Account account = AccountUtils.getAccount(this);
            	
            	//create the account if it is missing
            	if (account == null) {
            		addAccount();
            	}
            	
            	PartnerUtils.updateAvailablePartnersList(this);
    			UrbanAirshipTagger.setUrbanAirshipTags(this);
    		}

		} 

	}

	/**
	 * Reads the stored profile first, and only on success asks the server for a fresh one, after
	 * which the user's own entry in the friends cache is refreshed; a server failure is ignored,
	 * while a local failure is only logged.
	 */
	private void getProfile() {

		profileProvider.getProfile(new ResultListener<Profile>() {
			@Override
			public void onResponse(Profile profile) {
				profileProvider.getProfileFromServer(new ResultListener<Profile>() {
					@Override
					public void onResponse(Profile profile) {
						// update myself in local cache
						friendsProvider.updateMyself();
					}

					@Override
					public void onFailure(int errorCode) {
					}
				}, false);
			}

			@Override
			public void onFailure(int errorCode) {
				Log.e(TAG, "Fatal database error. Clear Data is recommended.");
			}
		});
	}

	/**
	 * Set by syncServiceConnection on connect and cleared on disconnect; unbindServices checks it
	 * before unbinding.
	 */
	SyncRunsService syncService;
	private ServiceConnection syncServiceConnection = new ServiceConnection() {			
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			Log.d(TAG, "Service connected");
            syncService = (SyncRunsService) ((LocalBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			Log.d(TAG, "Service disconnected");
			syncService = null;
		}
	};

  /**
   * Rechecks login itself, so it binds nothing when called while logged out.
   */
  private void connectToService() {
    if (nslDao.isLoggedIn()) {
      NikePlusGPSApplication app = (NikePlusGPSApplication)getApplication();
      app.bindToService(this, syncServiceConnection);
    }
  }

	private void getNikeFriendsAndLeaderboard() {
		friendsProvider.fetchNikeFriendsAndLeaderboard(null, new Handler(Looper.getMainLooper()));
	}

	final void exit() {
		Class<? extends Activity> activity = null;

		// Login state is read when the timer fires, not in onCreate, so it reflects any change in
		// between.
		if (nslDao.isLoggedIn()) {
			activity = MainFragmentActivity.class;
		} else {
			activity = WelcomeActivity.class;
		}

		startActivity(new Intent(this, activity));
		unbindServices();

		Log.d(TAG, "Splash screen loading time: " + (System.currentTimeMillis() - startTime) + "ms");
		finish();
	}

	/**
	 * The command passed to executeOnInitialized starts RunActivity2 when
	 * runEngine.checkIsActive() returns true; it does not cancel the timer, so exit still starts
	 * its own activity afterwards.
	 */
	protected void checkRunInProgress() {		
		executeOnInitialized(new IRunEngine.RunEngineCommand() {
			@Override
			public void execute() {
				if(runEngine.checkIsActive()) {
					Intent runIntent =  new Intent(SplashActivity.this, RunActivity2.class);
					startActivity(runIntent);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {			
		// Drawables of the splash layout are released before the base onDestroy runs.
		ViewMemoryHelper.unbindDrawables(splash);
		super.onDestroy();
		unbindServices();
	}

	private void addAccount() {
		final String email = sharedPreferences.getString("profile.email", "");
        final String token = sharedPreferences.getString("nsl.token", "");
        final String userId = sharedPreferences.getString("nsl.upmId", "");
		final Account account = AccountUtils.getOrCreateAccount(this, email, token, userId);
    	AccountUtils.removeNonMatchingAccounts(this, account.name);
	}

}
