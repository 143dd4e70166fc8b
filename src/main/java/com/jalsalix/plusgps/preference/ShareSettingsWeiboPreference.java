/*
 * Builds a ShareSettingsWeiboView once in init and returns that same instance from onCreateView.
 * Registering a listener and refreshing the status are passed straight through to the view.
 */
package com.jalsalix.plusgps.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.jalsalix.plusgps.preference.SharePreferencesActivity.OnStatusChangedListener;

/**
 * This defines a preference to control cross linking with Weibo. The
 * preference hosts a custom view instead of the default preference layout.
 */
public class ShareSettingsWeiboPreference extends Preference {

	private ShareSettingsWeiboView view;

	public ShareSettingsWeiboPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ShareSettingsWeiboPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ShareSettingsWeiboPreference(Context context) {
		super(context);
		init();
	}

	private void init() {
		view = new ShareSettingsWeiboView(this, getContext());
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		// Returns the view built in init rather than inflating a new one, so its wiring is kept.
		return view;
	}

	public void setOnStatusChangeListener(OnStatusChangedListener onStatusChangeListener) {
		view.setOnStatusChangeListener(onStatusChangeListener);
	}

	public void updateStatus() {
		view.updateStatus();
	}

}
