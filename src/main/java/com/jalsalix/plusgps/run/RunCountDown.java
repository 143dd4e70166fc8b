/*
 * Shows a flip-style countdown before a run and then opens RunActivity2. onCreate loads the
 * countdown length from SharedPreferencesWrapper, and init() wires the buttons and starts a Timer.
 * Each tick is posted to the UI thread, where countRunnable lowers time and flips
 * RunCountDownFlipper. Reaching zero, pressing start, or pressing cancel or back each cancels the
 * timer. Start and zero launch the run, while cancel finishes with RESULT_CANCELED.
 */
package com.jalsalix.plusgps.run;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalsalix.plusgps.NikeUrbanAirshipAnalyticsHelper;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.preference.SharedPreferencesWrapper;
import com.jalsalix.plusgps.run2.RunActivity2;
import com.jalsalix.plusgps.util.MemoryAllocatedLogger;
import com.jalsalix.plusgps.util.TrackManager;
import com.jalsalix.plusgps.util.ViewMemoryHelper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Countdown activity shown before a run starts.
 *
 */
public class RunCountDown extends Activity {
	private static final String TAG = RunCountDown.class.getSimpleName();

	SharedPreferencesWrapper settings;
	RunCountDownFlipper countdownFlipper;

	/**
	 * Seconds left. It is set from settings in init() and lowered only on the UI thread by
	 * countRunnable.
	 */
	int time;

	private RelativeLayout runCountDownRootParent;
	private RelativeLayout startButton;
	private RelativeLayout cancelButton;

	Timer counterTimer;

	/**
	 * Runs once per timer tick. With a setting of 3, the display flips to 2, 1 and 0 at one, two
	 * and three seconds. On the fourth tick time is already 0, so the timer is cancelled and the
	 * run starts.
	 */
	Runnable countRunnable = new Runnable() {
		@Override
		public void run() {
			if (time > 0) {
				time--;
				countdownFlipper.animateFlipper(time);
			} else {
				counterTimer.cancel();
				end();
			}
		}
	};
	private TrackManager trackManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		settings = SharedPreferencesWrapper.getInstance(this);
		trackManager = TrackManager.getInstance(this);

		setRequestedOrientation(settings.getScreenOrientation().value());

		setContentView(R.layout.run_countdown);
		countdownFlipper = (RunCountDownFlipper) findViewById(R.id.run_countdown_flipper);
		runCountDownRootParent = (RelativeLayout) findViewById(R.id.run_countdown_root_parent);
		startButton = (RelativeLayout) findViewById(R.id.run_countdown_start_bt);
		cancelButton = (RelativeLayout) findViewById(R.id.run_countdown_cancel_bt);

		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// TrackManager is given this activity while it is in the foreground and released again in
		// onPause.
		trackManager.startActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		trackManager.stopActivity();
	}

	View.OnClickListener startRunClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Skips the rest of the countdown. The timer is cancelled first, so no pending tick
			// can reach end() a second time.
			endCountdown();
			end();
		}
	};

	private void init() {
		startButton.setOnClickListener(startRunClickListener);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancel();
			}
		});

		time = settings.getRunCountDownTime();
		countdownFlipper.setCountDownTime(time);

		// tick once per second after an initial one-second delay
		counterTimer = new Timer();
		counterTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The TimerTask runs on the Timer's background thread, so each tick is handed to
				// the UI thread, where the views and time are changed.
				runOnUiThread(countRunnable);
			}
		}, 1000, 1000);
	}

	@Override
	protected void onDestroy() {
		ViewMemoryHelper.unbindDrawables(runCountDownRootParent);
		super.onDestroy();
		// Stops the timer even when the activity is destroyed without passing through start,
		// cancel or zero. Timer.cancel may be called repeatedly.
		endCountdown();
		MemoryAllocatedLogger.logHeap(getClass());

	}

	/**
	 * Shared by the zero tick and the start button. It opens the run screen and removes the
	 * countdown from the back stack.
	 */
	final void end() {
		startActivity(new Intent(this, RunActivity2.class));
		finish();
	}

	final void endCountdown() {
		counterTimer.cancel();
	}

	final void cancel() {
		endCountdown();
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is treated like the cancel button.
			cancel();
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	/**
	 * Looks a string up by resource name. When no string of that name exists, getIdentifier yields
	 * 0, getString throws NotFoundException, and the empty string is returned.
	 */
	protected String getStringResource(Context context, String value) {
		String name = "";
		try {
			name = context.getResources().getString(
					context.getResources()
							.getIdentifier(value, "string",
									context.getPackageName()));
		} catch (Resources.NotFoundException nfe) {
		}
		return name;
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
