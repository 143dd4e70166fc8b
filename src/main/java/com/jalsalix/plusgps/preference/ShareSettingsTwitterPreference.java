/*
 * Puts a ShareSettingsTwitterView into a preference screen. The view is built once in init and
 * returned unchanged by onCreateView. Listener registration and status refreshes are forwarded to
 * the view, which also drives this preference's dependents.
 */
package com.jalsalix.plusgps.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.jalsalix.plusgps.preference.SharePreferencesActivity.OnStatusChangedListener;

/**
 * Preference that shows a custom view for connecting to Twitter.
 */

public class ShareSettingsTwitterPreference extends Preference {

	private ShareSettingsTwitterView view;

	public ShareSettingsTwitterPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ShareSettingsTwitterPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ShareSettingsTwitterPreference(Context context) {
		super(context);
		init();
	}

	private void init() {
		// Passes this preference so the view can call notifyDependencyChange on it whenever the
		// connection state is refreshed.
		view = new ShareSettingsTwitterView(this, getContext());
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		// Returns the single instance built in init, so every call gives the same view and wiring.
		return view;
	}

	public void setOnStatusChangeListener(OnStatusChangedListener onStatusChangeListener) {
		view.setOnStatusChangeListener(onStatusChangeListener);
	}

	public void updateStatus() {
		view.updateStatus();
	}

}
