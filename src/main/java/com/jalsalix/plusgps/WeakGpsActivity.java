/*
 * Warns that the GPS signal is weak and lets the user continue or discard through a custom action
 * bar, passing the choice back to the calling activity as its result.
 */
package com.jalsalix.plusgps;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class WeakGpsActivity extends NikePlusActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weak_gps);

        // Customize the ActionBar
        ActionBar gpsActionBar = getSupportActionBar();
        LayoutInflater inflater = (LayoutInflater) gpsActionBar.getThemedContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.actionbar_done_discard, null);
        customView.findViewById(R.id.actionbar_done).setOnClickListener(this);
        customView.findViewById(R.id.actionbar_discard).setOnClickListener(this);
        ((TextView) customView.findViewById(R.id.done_button_text)).setText(R.string.weak_gps_continue);
        // The mask covers home, title and custom, and only custom is set, so the home icon and
        // title are hidden and only the inflated bar shows.
        gpsActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE
                | ActionBar.DISPLAY_SHOW_CUSTOM);
        gpsActionBar.setCustomView(customView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT));

    }

    @Override
    public void onClick(View v) {
        // Done returns RESULT_OK and discard returns RESULT_CANCELED. A click from any other view
        // still finishes the activity without setting a result, so the caller gets Android's
        // default, RESULT_CANCELED.
        int layoutId = v.getId();
        if (layoutId == R.id.actionbar_done) {
            setResult(RESULT_OK);
        } else if (layoutId == R.id.actionbar_discard) {
            setResult(RESULT_CANCELED);
        }
        finish();

    }
}
