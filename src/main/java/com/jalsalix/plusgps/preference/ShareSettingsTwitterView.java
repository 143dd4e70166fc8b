/*
 * Shows the Twitter connection state as a label and a button, and keeps TwitterDao and the hosting
 * preference's dependents in line with it. Clicks connect or disconnect through the shared
 * SocialProvider. Login and logout callbacks on onShareStatusChangeListener call updateStatus.
 * updateStatus runs directly on the calling thread: it reads the state, stores it, rewrites the
 * texts, toggles the dependents and notifies an optional OnStatusChangedListener.
 */
package com.jalsalix.plusgps.preference;

import android.app.Activity;
import android.content.Context;
import android.preference.Preference;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dao.TwitterDao;
import com.jalsalix.plusgps.dataprovider.SocialProvider;
import com.jalsalix.plusgps.model.social.ShareMessage;
import com.jalsalix.plusgps.model.social.SocialNetwork;
import com.jalsalix.plusgps.preference.SharePreferencesActivity.OnStatusChangedListener;
import com.jalsalix.plusgps.util.TrackManager;

public class ShareSettingsTwitterView extends LinearLayout {

	SocialProvider socialProvider;
	TrackManager trackManager;

	private TextView stateTextView;
	private Button signin;
	/**
	 * The hosting preference, kept so updateStatus can enable or disable its dependents.
	 */
	private Preference preference;
	private TwitterDao twitterDao;
	private OnStatusChangedListener onStatusChangeListener;

	public ShareSettingsTwitterView(Preference preference, Context context) {
		super(context);

		inflate(context, R.layout.share_settings_twitter, this);

		// Must be set before createView, because its first updateStatus uses preference.
		this.preference = preference;

		stateTextView = (TextView) findViewById(R.id.settings_share_twitter_connected_state);
		signin = (Button) findViewById(R.id.settings_share_twitter_connect_btn);

		socialProvider = SocialProvider.getInstance(context);
		twitterDao = TwitterDao.getInstance(context);

		trackManager = TrackManager.getInstance(context);

		createView();

	}

	private void createView() {

		updateStatus();

		signin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the provider reports connected at click time, this click disconnects;
				// otherwise it connects.
				if (isConnected()) {
					trackManager.trackPage("settings>share>twitter>disconnect");
					socialProvider.disconnect(SocialNetwork.TWITTER, onShareStatusChangeListener);
				} else {
					trackManager.trackPage("settings>share>twitter>connect");
					// Casts the context to Activity, so the view must be built with an Activity
					// context or this cast throws.
					socialProvider.connect((Activity)ShareSettingsTwitterView.this.getContext(), SocialNetwork.TWITTER, onShareStatusChangeListener);
				}
			}
		});

	}

	/**
	 * Touches views without posting, so it must be called on the UI thread.
	 */
	public void updateStatus() {

		boolean isConnected = isConnected();

		twitterDao.setIsConnected(isConnected);

		stateTextView.setText(isConnected ? R.string.settings_share_connected : R.string.settings_share_not_connected);
		signin.setText(isConnected ? R.string.settings_share_disconnect : R.string.settings_share_connect);

		// reverse state
		preference.notifyDependencyChange(!isConnected);

		if (null != onStatusChangeListener) {
			onStatusChangeListener.onStatusChange(isConnected);
		}

	}

	final boolean isConnected() {

		return socialProvider.isConnectedTo(SocialNetwork.TWITTER);

	}

	/**
	 * Only login and logout matter here; the share callbacks are left empty.
	 */
	SocialProvider.OnShareStatusChangeListener onShareStatusChangeListener = new SocialProvider.OnShareStatusChangeListener() {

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
			updateStatus();
		}

		@Override
		public void onLoggedIn(SocialNetwork socialNetwork) {
			updateStatus();

		}
	};

	public void setOnStatusChangeListener(OnStatusChangedListener onStatusChangeListener) {
		this.onStatusChangeListener = onStatusChangeListener;
	}

}
