/*
 * Shows a friends leaderboard for one LeaderboardType, with action-bar tabs kept in step with the
 * base class's view pager and a tracked page for each view. onCreate reads the type from the
 * intent, lets the base class build itself, gets the shared helpers, then calls createLists and
 * createActionBar in that order. tagType and frequency together form the tracked page name, such
 * as "leaderboard>distance>week". Tab selection updates frequency, and rotating to landscape adds
 * a "_horizontal" suffix. Tracking starts in onResume and stops in onPause.
 */
package com.jalsalix.plusgps.friends.leaderboard;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.ImageView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.UserProfileActivity;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.friends.UserFriendsProvider;
import com.jalsalix.plusgps.model.LeaderboardType;
import com.jalsalix.plusgps.model.friend.UserContact;
import com.jalsalix.plusgps.running.leaderboard.LeaderBoardRankListActivity;
import com.jalsalix.plusgps.util.ImageManager;
import com.jalsalix.plusgps.util.TrackManager;

public class UserLeaderBoardRankActivity extends LeaderBoardRankListActivity {

    private ActionBar actionBar;
    private LeaderboardType listType;
    private UserFriendsProvider friendsProvider;
    private ProfileDao profileDao;
    private String[] tabsArray;
    private ImageManager imageManager;

    /**
     * Default used when the intent carries no leaderboard_type.
     */
    String tagType = "distance";
    /**
     * Set to "month" for tab 0 and "week" for tab 1; other tab positions keep the previous value.
     */
    String frequency = "month";

    TrackManager trackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Read before super.onCreate, so listType is already set if getType() is called while the
        // base class is created. Enum valueOf throws for a string that is not a LeaderboardType
        // constant.
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("leaderboard_type")) {
                listType = LeaderboardType.valueOf(extras.getString("leaderboard_type"));
                // TOTAL_DISTANCE maps to "distance"; any other type maps to "most_runs".
                tagType = listType.equals(LeaderboardType.TOTAL_DISTANCE) ? "distance" : "most_runs";
            }
        }

        super.onCreate(savedInstanceState);

        profileDao = ProfileDao.getInstance(this);
        imageManager = ImageManager.getInstance(this);
        friendsProvider = UserFriendsProvider.getInstance(this);
        trackManager = TrackManager.getInstance(this);

        createLists();

        createActionBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        trackManager.startActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        trackManager.stopActivity();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Landscape hides the action bar and its tabs and records a horizontal page view, for
        // example "leaderboard>most_runs>month_horizontal". Portrait shows the bar again without
        // tracking.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            actionBar.hide();

            trackManager.trackPage("leaderboard>" + tagType + ">" + frequency + "_horizontal");
        } else {
            actionBar.show();
        }
    }

    @Override
    public UserFriendsProvider getFriendsProvider() {
        return friendsProvider;
    }

    @Override
    public LeaderboardType getType() {
        return listType;
    }

    @Override
    public void displayFriendImage(String resource, ImageView view, boolean profileUser) {
        // For the profile user, the passed resource is ignored and the stored user photo is used
        // instead. In both branches "LRG" in the address is replaced with "200", and a missing or
        // empty address passes null to the image manager.
        if (profileUser) {
            if ((profileDao != null) && (!TextUtils.isEmpty(profileDao.getUserPhoto()))) {
                imageManager.displayImage(profileDao.getUserPhoto().replace("LRG", "200"), view);
            } else {
                imageManager.displayImage(null, view);
            }
        } else {
            if (!TextUtils.isEmpty(resource)) {
                imageManager.displayImage(resource.replace("LRG", "200"), view);
            } else {
                imageManager.displayImage(null, view);
            }
        }
    }

    @Override
    public void showUserProfile(UserContact user) {
        // Passes the contact as a Parcelable and names this class as PARENT_ACTIVITY for the
        // profile screen.
        Intent intent = new Intent(UserLeaderBoardRankActivity.this, UserProfileActivity.class);
        intent.putExtra("extra_friend", (android.os.Parcelable) user);
        intent.putExtra("PARENT_ACTIVITY", UserLeaderBoardRankActivity.class.getName());
        startActivity(intent);

        trackManager.trackLink("friends>view_profile");
    }

    private void createActionBar() {
        actionBar = getSupportActionBar();
        // Adds one tab per entry of the leaderboard_list string array, all sharing tabListener.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        tabsArray = this.getResources().getStringArray(R.array.leaderboard_list);

        for (String name : tabsArray) {
            ActionBar.Tab tab = actionBar.newTab();
            tab.setTabListener(tabListener);
            tab.setText(name);
            actionBar.addTab(tab);
        }

        String title;
        // Only TOTAL_DISTANCE gets the distance title; a null or any other type gets the runs
        // title.
        if ((listType != null) && (listType == LeaderboardType.TOTAL_DISTANCE)) {
            title = getString(R.string.leaderboard_distance_title);
        } else {
            title = getString(R.string.leaderboard_runs_title);
        }
        actionBar.setTitle(title);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        // Handles an activity that starts in landscape, since onConfigurationChanged hides the bar
        // only on a later rotation.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            actionBar.hide();
        }
    }

    @Override
    protected void handleViewPagerPageSelected(int position) {
        // Selecting the tab fires onTabSelected, which moves the pager to the same position, so
        // pager swipes and tab taps stay in sync.
        actionBar.getTabAt(position).select();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass handles the item first; home then finishes this activity, and true is
        // returned for every item.
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    private ActionBar.TabListener tabListener = new ActionBar.TabListener() {

        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) { }

        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
            // Moving the pager here is what lets a tab tap change the visible list.
            viewPager.setCurrentItem(tab.getPosition());

            if (tab.getPosition() == 0) {
                frequency = "month";
            } else if (tab.getPosition() == 1) {
                frequency = "week";
            }

            // Records each tab selection; for example, tab 1 on a distance board gives
            // "leaderboard>distance>week".
            trackManager.trackPage("leaderboard>" + tagType + ">" + frequency);
        }

        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) { }
    };

    @Override
    public String getDistanceUnit() {
        // Returns the enum constant name of the profile's distance unit.
        return profileDao.getDistanceUnit().name();
    }

    @Override
    protected void setLeaderboardTag() {
        // Tracks the board without the frequency part, such as "leaderboard>distance".
        trackManager.trackPage("leaderboard>" + tagType);
    }
}
