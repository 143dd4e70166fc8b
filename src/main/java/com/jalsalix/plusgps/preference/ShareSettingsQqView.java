/*
 * Shows the QQ connection state as a label and a button backed by the shared SocialProvider, and
 * copies that state into QqDao on every refresh. Connecting starts on the UI thread from the
 * click, while disconnecting runs in a DisconnectTask on a background thread. Both paths report
 * back through onShareStatusChangeListener, which calls updateStatus. updateStatus posts its work
 * to the view's queue, so the label, the button and the OnStatusChangedListener are updated on the
 * UI thread whatever thread the callback came from.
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
import com.jalsalix.plusgps.dao.QqDao;
import com.jalsalix.plusgps.dataprovider.SocialProvider;
import com.jalsalix.plusgps.model.social.ShareMessage;
import com.jalsalix.plusgps.model.social.SocialNetwork;
import com.jalsalix.plusgps.preference.SharePreferencesActivity.OnStatusChangedListener;
import com.jalsalix.plusgps.util.TrackManager;
import com.jalsalix.temp.Log;

public class ShareSettingsQqView extends LinearLayout {


    /**
     * Tag for the log line written on login.
     */
    static final String TAG = ShareSettingsQqView.class.getSimpleName();

    SocialProvider socialProvider;
	TrackManager trackManager;

	TextView stateTextView;
	Button signin;
	QqDao qqDao;
	OnStatusChangedListener onStatusChangeListener;

	public ShareSettingsQqView(Preference preference, Context context) {
		super(context);

		inflate(context, R.layout.share_settings_qq, this);

		stateTextView = (TextView) findViewById(R.id.settings_share_qq_connected_state);
		signin = (Button) findViewById(R.id.settings_share_qq_connect_btn);

		socialProvider = SocialProvider.getInstance(context);
		qqDao = QqDao.getInstance(context);

		trackManager = TrackManager.getInstance(context);

		// Listener field initializers have already run, so createView wires a non-null callback.
		createView();

	}

	private void createView() {

		// Only posts a refresh; the texts change later, when the posted runnable runs.
		updateStatus();

		signin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isConnected()) {
					trackManager.trackPage("settings>share>qq>disconnect");
					// Sends the disconnect to a background thread. execute gets a single null
					// argument, which doInBackground ignores.
					new DisconnectTask().execute((Void) null);
				} else {
					trackManager.trackPage("settings>share>qq>connect");
					// Casts the context to Activity, so the view must be built with an Activity
					// context or this cast throws.
					socialProvider.connect((Activity)ShareSettingsQqView.this.getContext(), SocialNetwork.QQ, onShareStatusChangeListener);
				}
			}
		});
	}
	
	/**
	 * Because the work is posted, a call from the background disconnect path still touches the
	 * views on the UI thread. Each posted run reads the state current when it executes, not when
	 * it was queued.
	 */
	public void updateStatus() {
		post(new Runnable() {
			@Override
			public void run() {
				boolean isConnected = isConnected();
				// Stores the freshly read state, so QqDao matches what the label shows.
				qqDao.setIsConnected(isConnected);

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
		return socialProvider.isConnectedTo(SocialNetwork.QQ);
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
			socialProvider.disconnect(SocialNetwork.QQ, onShareStatusChangeListener);
			// Returns nothing; the UI is refreshed through the logout callback, not in
			// onPostExecute.
			return null;
		}
	}

	/**
	 * receives callbacks whenever login/logout cause a change in connection state
	 */
	SocialProvider.OnShareStatusChangeListener onShareStatusChangeListener = new SocialProvider.OnShareStatusChangeListener() {

		// Share progress is not shown here, so these three callbacks do nothing.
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
			// Reached after a disconnect started by the background task; updateStatus posts, so
			// the calling thread does not matter.
			updateStatus();
		}

		@Override
		public void onLoggedIn(SocialNetwork socialNetwork) {
            Log.w(TAG, "QQ - LOGGED IN");
			updateStatus();

		}
	};

}
