/*
 * Shows every level as a row and, above them, a detailed view of the level the profile's total
 * distance falls in. setContentView in onCreate triggers onContentChanged, which finds the views,
 * adds one LevelDetailsRow per level and then calls setupView on the current-level view. Both
 * steps read the same distance from the profile provider. onDestroy recycles the generated
 * background bitmap, then unbinds the drawables under the root view.
 */
package com.jalsalix.plusgps.levels;

import android.app.ActionBar;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.jalsalix.plusgps.NikePlusActivity;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.dataprovider.ProfileProvider;
import com.jalsalix.plusgps.util.TrackManager;
import com.jalsalix.plusgps.util.ViewMemoryHelper;
import com.jalsalix.temp.Log;

import java.util.List;

/**
 * Activity to display the current levels based on the current users distance goals.
 * Both the current level and previous levels are shown here in detail.
 */
public class LevelDetailsActivity extends NikePlusActivity {

    private static final String TAG = LevelDetailsActivity.class.getSimpleName(); // for this class debugging
    private ProfileProvider profileProvider;
    ProfileDao profileDao;
    private TrackManager trackManager;
    private ScrollView rootView;
    private LinearLayout levelList;
    CurrentLevelView currentLevelView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These must be assigned before setContentView, because it calls onContentChanged, which
        // reads profileProvider and profileDao.
        profileProvider = ProfileProvider.getInstance(this);
        profileDao = ProfileDao.getInstance(this);
        trackManager = TrackManager.getInstance(this);

        setContentView(R.layout.level_details);

        setupActionBar();

        trackManager.trackPage("profile>color level>level detail");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The background is the BitmapDrawable set by setupView. The null checks skip recycling
        // when setupView never ran, so no background layout was stored.
        if (currentLevelView != null) {
            RelativeLayout currentLevelLayout = currentLevelView.getBackgroundLayout();
            if (currentLevelLayout != null) {
                BitmapDrawable currentLevelDrawable = ((BitmapDrawable) currentLevelLayout.getBackground());
                if (currentLevelDrawable != null && currentLevelDrawable.getBitmap() != null) {
                    currentLevelDrawable.getBitmap().recycle();
                }
            }
        }
        ViewMemoryHelper.unbindDrawables(rootView);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        rootView = (ScrollView) findViewById(R.id.levels_activity_root);
        levelList = (LinearLayout) findViewById(R.id.levels_activity_level_list);
        currentLevelView = (CurrentLevelView) findViewById(R.id.levels_activity_current_level);

        // Rows are added before the current level is set up; both compute the level from the
        // profile's distance separately.
        inflateLevels();

        setupCurrentLevel();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled; only the home item closes the screen.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                break;
        }

        return true;
    }

    private void setupCurrentLevel() {
        float currentDistance = profileProvider.getProfileStats().getDistance();
        LevelType currentLevel = LevelType.getType(currentDistance);
        Log.d(TAG, "Current distance: " + currentDistance);
        Log.d(TAG, "Current level: " + currentLevel.toString());
        // The distance stays in km; setupView converts it to the profile's unit for display.
        currentLevelView.setupView(currentLevel, currentDistance, profileDao.getDistanceUnit());

    }

    private void inflateLevels() {
        float currentDistance = profileProvider.getProfileStats().getDistance();
        LevelType currentLevel = LevelType.getType(currentDistance);

        for (LevelType level : LevelType.values()) {
            List<Integer> achievedMilestones = LevelType.getAchievedMilestonesForLevel(level, currentDistance);
            // compareTo on the enum compares declaration order, so every level declared up to and
            // including the current one counts as achieved.
            boolean hasLevelAchieved = level.compareTo(currentLevel) <= 0;
            LevelDetailsRow row = new LevelDetailsRow(this, level, hasLevelAchieved, achievedMilestones.size());

            levelList.addView(row);
        }
    }

    /**
     * Makes a row clickable to preview its level at a random distance inside its range. With a
     * level spanning 50 to 250 km and a random 0.5, the distance is 200 * 0.5 + 50 = 150; the int
     * cast drops any fraction.
     */
    private void testInflateLevels(LevelDetailsRow row) {
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LevelType level = ((LevelDetailsRow) v).getLevelType();
                final float toNextLevel = level.milestones[level.milestones.length - 1] - level.milestones[0];
                float currentDistance = (int) (toNextLevel * Math.random() + level.milestones[0]);
                currentLevelView.setupView(level, currentDistance, profileDao.getDistanceUnit());
            }
        });
    }


    protected void setupActionBar() {
        ActionBar actionBar = getActionBar();

        actionBar.setTitle(getString(R.string.levels_title));
        actionBar.setIcon(R.drawable.menu_profile);
        // This shows the up affordance whose home id onOptionsItemSelected answers with finish.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

    }
}
