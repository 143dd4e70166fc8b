/*
 * Shows the Weibo connection state, as SocialNetwork.SINA, in a label and a button, and copies
 * that state into WeiboDao on every refresh. A click is itself posted, and the posted runnable
 * then starts a connect on the UI thread or a DisconnectTask on a background thread. Login and
 * logout callbacks on onShareStatusChangeListener call updateStatus. updateStatus posts its work,
 * so the views and the OnStatusChangedListener are updated on the UI thread.
 */
package com.jalsalix.plusgps.preference;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.preference.Preference;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dao.WeiboDao;
import com.jalsalix.plusgps.dataprovider.SocialProvider;
import com.jalsalix.plusgps.model.social.ShareMessage;
import com.jalsalix.plusgps.model.social.SocialNetwork;
import com.jalsalix.plusgps.preference.SharePreferencesActivity.OnStatusChangedListener;
import com.jalsalix.plusgps.util.TrackManager;
import com.jalsalix.temp.Log;

public class ShareSettingsWeiboView extends LinearLayout {


    /**
     * Tag for the log line written on login.
     */
    static final String TAG = ShareSettingsWeiboView.class.getSimpleName();

    SocialProvider socialProvider;
	TrackManager trackManager;

	TextView stateTextView;
	Button signin;
	WeiboDao weiboDao;
	OnStatusChangedListener onStatusChangeListener;

	public ShareSettingsWeiboView(Preference preference, Context context) {
		super(context);

		inflate(context, R.layout.share_settings_weibo, this);

		stateTextView = (TextView) findViewById(R.id.settings_share_weibo_connected_state);
		signin = (Button) findViewById(R.id.settings_share_weibo_connect_btn);

		socialProvider = SocialProvider.getInstance(context);
		weiboDao = WeiboDao.getInstance(context);

		trackManager = TrackManager.getInstance(context);

		// Listener field initializers have already run, so createView wires a non-null callback.
		createView();

	}

	private void createView() {

		// Only queues a refresh; the texts are set when the posted runnable runs.
		updateStatus();

		signin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Posting the decision means the connected check and the action run on a later
				// UI-thread pass, after any refresh already queued.
				post(new Runnable() {
					@Override
					public void run() {
						if (isConnected()) {
							trackManager.trackPage("settings>share>sina_weibo>disconnect");
							// The disconnect runs off the UI thread; the single null argument is
							// ignored.
							new DisconnectTask().execute((Void) null);
						} else {
							trackManager.trackPage("settings>share>sina_weibo>connect");
							// Casts the context to Activity, so the view must be built with an
							// Activity context or this cast throws.
							socialProvider.connect((Activity)ShareSettingsWeiboView.this.getContext(), SocialNetwork.SINA, onShareStatusChangeListener);
						}
					}
				});
			}
		});
	}

	/**
	 * Posted, so calls from the background disconnect path still update the views on the UI
	 * thread. Each run reads the state current when it executes.
	 */
	public void updateStatus() {
		post(new Runnable() {
			@Override
			public void run() {
				boolean isConnected = isConnected();
				// Stores the freshly read state, so WeiboDao matches the label.
				weiboDao.setIsConnected(isConnected);

				stateTextView.setText(isConnected ? R.string.settings_share_connected : R.string.settings_share_not_connected);
				signin.setText(isConnected ? R.string.settings_share_disconnect : R.string.settings_share_connect);
				stateTextView.invalidate();
				signin.invalidate();

				if (null != onStatusChangeListener) {
					onStatusChangeListener.onStatusChange(isConnected);
				}
			}
		});
	}

	final boolean isConnected() {
		return socialProvider.isConnectedTo(SocialNetwork.SINA);
	}

	public void setOnStatusChangeListener(OnStatusChangedListener onStatusChangeListener) {
		this.onStatusChangeListener = onStatusChangeListener;
	}

	/**
	 * background task to perform network disconnect
	 */
	public class DisconnectTask extends AsyncTask<Void, Void, Void> {

		public DisconnectTask() {
		}

		@Override
		protected Void doInBackground(Void... v) {
			// disconnect listener will handle UI
			socialProvider.disconnect(SocialNetwork.SINA, onShareStatusChangeListener);
			// Returns nothing; the UI is refreshed through the logout callback, not in
			// onPostExecute.
			return null;
		}
	}

	/**
	 * receives callbacks whenever login/logout cause a change in connection state
	 */
	SocialProvider.OnShareStatusChangeListener onShareStatusChangeListener = new SocialProvider.OnShareStatusChangeListener() {

		// Share progress is not shown, so these callbacks do nothing.
		@Override
		public void onShareStarted(ShareMessage shareMessage) {

		}

		@Override
		public void onShareFailed(ShareMessage shareMessage) {

		}

		@Override
		public void onShareCompleted(ShareMessage shareMessage) {

		}

		@Override
		public void onLoggedOut(SocialNetwork socialNetwork) {
			// May follow a disconnect started by the background task; updateStatus posts, so the
			// calling thread does not matter.
			updateStatus();
		}

		@Override
		public void onLoggedIn(SocialNetwork socialNetwork) {
            Log.w(TAG, "WEIBO - LOGGED IN ");
			updateStatus();
		}
	};

}
