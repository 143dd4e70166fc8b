/*
 * Facebook connect row whose entire UI is one ShareSettingsFacebookView created when the
 * preference is constructed. Each constructor calls init, so the view exists before onCreateView,
 * the listener setter or updateStatus can use it.
 */
package com.jalsalix.plusgps.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Share Preference and Settings for Facebook
 */
public class ShareSettingsFacebookPreference extends Preference {

	private ShareSettingsFacebookView view;

	public ShareSettingsFacebookPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ShareSettingsFacebookPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ShareSettingsFacebookPreference(Context context) {
		super(context);
		init();
	}

	private void init() {
		view = new ShareSettingsFacebookView(this, getContext());
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		// The same view instance is returned on every call instead of a newly inflated one.
		return view;
	}

	public void setOnStatusChangeListener(SharePreferencesActivity.OnStatusChangedListener listener) {
		view.setOnStatusChangeListener(listener);
	}

	public void updateStatus() {
		view.updateStatus();
	}
}
