/*
 * Shows the running-games rules screen from a fixed layout and adds a custom action bar whose done
 * area closes the activity. Start and stop are reported to an analytics helper so each visible
 * period is tracked.
 */
package com.jalsalix.plusgps.running.games.rules;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.jalsalix.plusgps.NikeUrbanAirshipAnalyticsHelper;
import com.jalsalix.plusgps.R;

/**
 * Activity that shows the rules of the running games feature.
 */
public class GamesRulesActivity extends Activity {

    ////////////////////////////////////////////////////////////
    // Overrided functions
    ////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.games_rules);

        createActionBar();
    }

    ////////////////////////////////////////////////////////////
    // Private functions
    ////////////////////////////////////////////////////////////

    /**
     * Prepare the custom ActionBar.
     */
    private void createActionBar() {
        ActionBar actionBar = getActionBar();
        // The inflater comes from the action bar's themed context, so the custom view takes the
        // action bar's styling rather than the activity's.
        LayoutInflater inflator = (LayoutInflater) actionBar.getThemedContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // No parent is given here; setCustomView attaches the view afterwards.
        View actionView = inflator.inflate(R.layout.actionbar_custom_view_done, null);

        FrameLayout doneLayout = (FrameLayout) actionView.findViewById(R.id.actionbar_done);
        doneLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GamesRulesActivity.this.finish();
            }
        });

        // The mask names custom, home and title, but the value sets only custom. So the home icon
        // and title are turned off and only the custom view shows.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setCustomView(actionView);
    }

    ////////////////////////////////////////////////////////////
    // Overrided functions
    ////////////////////////////////////////////////////////////

    @Override
    public void onStart() {
        super.onStart();
        // Paired with activityStopped in onStop.
        NikeUrbanAirshipAnalyticsHelper.activityStarted(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        NikeUrbanAirshipAnalyticsHelper.activityStopped(this);
    }
}
