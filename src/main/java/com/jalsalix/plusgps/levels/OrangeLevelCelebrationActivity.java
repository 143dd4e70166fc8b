/*
 * Shows the celebration screen for reaching the ORANGE level and lets the user choose whether to
 * run in level colours. On creation it records the page view, draws the ORANGE background, stores
 * a no-show level state and shows the level's start distance in miles. The run-in-color button
 * switches that state to show, while no-thanks leaves it as it is. Both buttons record a link and
 * finish the activity.
 */
package com.jalsalix.plusgps.levels;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsalix.plusgps.NikePlusActivity;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.util.Constants;
import com.jalsalix.plusgps.util.TrackManager;
import com.jalsalix.plusgps.util.Utils;
import com.jalsalix.plusgps.util.ViewMemoryHelper;

public class OrangeLevelCelebrationActivity extends NikePlusActivity {

    private RelativeLayout rootView;
    private ImageView background;
    private Button runInColorButton;
    private Button noThanksButton;
    private TextView valueMiTextView;

    ProfileDao profileDao;
    TrackManager trackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.level_celebration_orange);
        profileDao = ProfileDao.getInstance(this);
        trackManager = TrackManager.getInstance(this);

        rootView = (RelativeLayout) findViewById(R.id.level_celebration_orange);
        background = (ImageView) findViewById(R.id.level_celebration_background);
        runInColorButton = (Button) findViewById(R.id.level_run_in_color);
        noThanksButton = (Button) findViewById(R.id.level_no_thanks);
        valueMiTextView = (TextView) findViewById(R.id.level_miles);

        trackManager.trackPage("summary>achievement>orange");
        background.setBackgroundDrawable(LevelDrawables.buildLevelBackground(getResources(), LevelType.ORANGE));
        // Stored before any choice is made, so leaving by no-thanks or the back key keeps the
        // no-show state.
        profileDao.setShowLevelState(Constants.SHOW_LEVEL_STATE_NO_SHOW);

        // show the level's start value in miles, rounded to a whole number
        float valueMi = UnitValue.convert(Unit.km, LevelType.ORANGE.milestones[0], Unit.mi);
        // ORANGE's start value of 50 is treated as kilometres and converted to miles.
        valueMiTextView.setText("(" + Utils.round(valueMi, 0) + " " + getResources().getString(R.string.measure_unit_miles2) + ")");

        runInColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profileDao.setShowLevelState(Constants.SHOW_LEVEL_STATE_SHOW);
                trackManager.trackLink("summary>achievement>orange>run in color");

                // Both buttons return RESULT_OK, so the caller cannot tell the choice from the
                // result code; only the stored state differs.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        noThanksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackManager.trackLink("summary>achievement>orange>no thanks");

                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hands the root layout to ViewMemoryHelper once the activity is being destroyed.
        ViewMemoryHelper.unbindDrawables(rootView);
    }
}
