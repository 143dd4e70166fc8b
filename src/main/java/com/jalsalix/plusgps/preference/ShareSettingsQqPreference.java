/*
 * Puts a ShareSettingsQqView into a preference screen. Each constructor builds that view once
 * through init, and onCreateView hands back the same instance. Listener registration and refresh
 * requests are forwarded to the view.
 */
package com.jalsalix.plusgps.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.jalsalix.plusgps.preference.SharePreferencesActivity.OnStatusChangedListener;

/**
 * Preference that shows a custom view for connecting to QQ.
 */

public class ShareSettingsQqPreference extends Preference {

	private ShareSettingsQqView view;

	public ShareSettingsQqPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ShareSettingsQqPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ShareSettingsQqPreference(Context context) {
		super(context);
		init();
	}

	private void init() {
		view = new ShareSettingsQqView(this, getContext());
	}

	/**
	 * Returns the instance built in init instead of inflating a new layout, so every call yields
	 * the same view with its click and listener wiring.
	 */
	@Override
	protected View onCreateView(ViewGroup parent) {
		return view;
	}

	public void setOnStatusChangeListener(OnStatusChangedListener onStatusChangeListener) {
		view.setOnStatusChangeListener(onStatusChangeListener);
	}

	public void updateStatus() {
		view.updateStatus();
	}

}
