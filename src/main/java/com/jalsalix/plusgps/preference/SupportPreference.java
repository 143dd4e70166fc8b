/*
 * Supplies a settings entry whose view is a custom button chosen by the preference key. Every
 * constructor ends in init, which picks an icon, a label and an optional extra line for one of
 * four known keys. init then builds one SupportPreferenceButton, and onCreateView returns that
 * same instance each time. setExtraText changes the button's extra line after construction.
 */
package com.jalsalix.plusgps.preference;

import android.content.Context;
import android.content.res.Resources;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.jalsalix.plusgps.R;
import com.jalsalix.temp.Log;

public class SupportPreference extends Preference {
    private static final String TAG = SupportPreference.class.getSimpleName();

    private SupportPreferenceButton view;
    private Resources resources;

    public SupportPreference(Context context) {
        super(context);
        init();
    }

    public SupportPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SupportPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        resources = getContext().getResources();

        int imageId = 0;
        int labelId = 0;
        int extraTextId = 0;

        // getKey is called here and in the comparisons below, so the key must already be set by
        // the time init runs.
        Log.w(TAG, "INIT - CREATE VIEW " + getKey());

        // Only the phone key sets an extra-text id. Keys other than the four listed leave all
        // three ids at 0.
        if (getKey().equals("settings_support_mail")) {
            Log.w(TAG,"IS MAIL");
            imageId = R.drawable.settings_support_mail;
            labelId = R.string.settings_support_mail;
        } else if (getKey().equals("settings_support_phone")) {
            imageId = R.drawable.settings_support_phone;
            labelId = R.string.settings_support_phone;
            extraTextId = R.string.support_phone_us;
        } else if (getKey().equals("settings_support_facebook")) {
            imageId = R.drawable.settings_support_facebook;
            labelId = R.string.settings_support_facebook;
        } else if (getKey().equals("settings_support_twitter")) {
            imageId = R.drawable.settings_support_twitter;
            labelId = R.string.settings_support_twitter;
        }

        // The view is built once, here in the constructor path, rather than in onCreateView.
        view = new SupportPreferenceButton(this, getContext(), imageId, labelId, extraTextId);
    }

    public void setExtraText(String extraText) {
        view.setExtraText(extraText);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        Log.w(TAG, "CREATE VIEW " + view);
        // Returns the button built in init instead of inflating a new view, so every call hands
        // back the same object.
        return view;
    }
}
