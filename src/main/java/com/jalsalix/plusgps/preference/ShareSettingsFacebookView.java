/*
 * Shows the Facebook connection state as a label and a button, both driven by the shared
 * SocialProvider. A click reads the provider's current state and either disconnects or connects.
 * The provider reports the result through onShareStatusChangeListener, whose login and logout
 * callbacks call updateStatus. updateStatus rewrites both texts on the calling thread and then
 * passes the new state to an optional OnStatusChangedListener.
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
import com.jalsalix.plusgps.dao.FacebookDao;
import com.jalsalix.plusgps.dataprovider.SocialProvider;
import com.jalsalix.plusgps.model.social.ShareMessage;
import com.jalsalix.plusgps.model.social.SocialNetwork;
import com.jalsalix.plusgps.preference.SharePreferencesActivity.OnStatusChangedListener;
import com.jalsalix.plusgps.util.TrackManager;

public class ShareSettingsFacebookView extends LinearLayout {

	SocialProvider socialProvider;
	TrackManager trackManager;

	private TextView stateTextView;
	private Button signin;
	private FacebookDao facebookDao;
	private OnStatusChangedListener onStatusChangeListener;

	public ShareSettingsFacebookView(Preference preference, Context context) {
		super(context);

		// Inflates the layout into this view itself, so the findViewById lookups below must come
		// after it.
		inflate(context, R.layout.share_settings_facebook, this);

		stateTextView = (TextView) findViewById(R.id.settings_share_facebook_connected_state);
		signin = (Button) findViewById(R.id.settings_share_facebook_connect_btn);

		socialProvider = SocialProvider.getInstance(context);
		facebookDao = FacebookDao.getInstance(context);

		trackManager = TrackManager.getInstance(context);

		// Field initializers such as onShareStatusChangeListener have already run after super(),
		// so the click handler wired here gets a non-null callback.
		createView();

	}

	private void createView() {

		// Runs before any OnStatusChangedListener can be set, so this first refresh only sets the
		// texts. A caller that wants the initial state reported must call updateStatus again after
		// registering.
		updateStatus();

		signin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// State is read at click time: if the provider reports connected, this click
				// disconnects.
				if (isConnected()) {
					trackManager.trackPage("settings>share>facebook>disconnect");
					socialProvider.disconnect(SocialNetwork.FACEBOOK, onShareStatusChangeListener);
				} else {
					trackManager.trackPage("settings>share>facebook>connect");
					// Casts the view's context to Activity, so this view must be built with an
					// Activity context or the first connect throws.
					socialProvider.connect((Activity)ShareSettingsFacebookView.this.getContext(), SocialNetwork.FACEBOOK, onShareStatusChangeListener);
				}
			}
		});

	}

	/**
	 * Touches the views directly, without posting, so it must be called on the UI thread.
	 */
	public void updateStatus() {

		boolean isConnected = isConnected();

		stateTextView.setText(isConnected ? R.string.settings_share_connected : R.string.settings_share_not_connected);
		signin.setText(isConnected ? R.string.settings_share_disconnect : R.string.settings_share_connect);
		stateTextView.invalidate();
		signin.invalidate();

		if (null != onStatusChangeListener) {
			onStatusChangeListener.onStatusChange(isConnected);
		}

	}

	final boolean isConnected() {
		return socialProvider.isConnectedTo(SocialNetwork.FACEBOOK);
	}

	/**
	 * Only login and logout change what is shown; the three share callbacks do nothing.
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
