package com.jalsalix.plusgps.running.profile;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;

import com.jalsalix.oneplussdk.Results;
import com.jalsalix.oneplussdk.friend.FriendsService;
import com.jalsalix.oneplussdk.user.Event;
import com.jalsalix.oneplussdk.user.User;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.running.gui.LoadingAsyncTask;
import com.jalsalix.plusgps.running.profile.model.LatestActivityDataItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a list of activities this user has completed lately.
 *
 */
public abstract class LatestActivitiesActivity extends ItemListActivity
{
    /**
     * The UPM id to show activities for in place of the current-user.
     */
    public static final String EXTRA_UPMID = "extra_upmid";

    protected String upmId;

    /**
     * Loads a single page through one loadMore call. A null page renders an empty list.
     */
    private class FetchAsyncTask extends LoadingAsyncTask
    {
        ArrayList<LatestActivityDataItem> activities;

        public FetchAsyncTask(Activity inActivity)
        {
            super(inActivity);
        }

        @Override
        protected void executeOnBackground()
        {
            // The list is created before any fetch, so onPostExecute sees a non-null list even
            // when loadMore returns null.
            activities = new ArrayList<LatestActivityDataItem>();

            Results<Event> eventResults;

            // A null upmId means the current user's own events. Otherwise the friend's recent
            // activity is fetched through the friends service.
            if (upmId == null)
            {
                // Current-user fetch
                eventResults = getUser_2().getProfileService().getEvents();
            }
            else
            {
                // Friend's user fetch
                FriendsService friendsService = getUser_2().getFriendsService();
                eventResults = friendsService.getFriendRecentActivity(upmId);
            }

            List<Event> events = eventResults.loadMore();
            if (events != null)
            {
                for (Event e : events)
                {
                    activities.add(new LatestActivityDataItem(e));
                }
            }
        }

        @Override
        public void onPostExecute()
        {
            super.onPostExecute();
            if (activities != null)
            {
                loadLatestActivities(activities);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // upmId must be read before the task starts, because the background step reads this field.
        upmId = getIntent().getStringExtra(EXTRA_UPMID);

        // Load data in a background thread
        new FetchAsyncTask(this).execute();
    }

    /**
     * The logical user: this can be the current-user, or a friend of the current-user.
     *
     * @return
     */
    protected abstract User getUser_2();

    @Override
    public void setupActionBar()
    {
        ActionBar actionBar = getActionBar();
        actionBar.setTitle(getString(R.string.profile_latest_activities));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
    }

    /**
     * Here we have the latest activities fetched. Render them in the list.
     *
     * @param activities
     */
    protected void loadLatestActivities(List<LatestActivityDataItem> activities)
    {
        // Each call builds a new adapter that replaces whatever the list showed before.
        LatestActivitiesListAdapter adapter = new LatestActivitiesListAdapter(this, activities, getDistanceUnit());
        listvw.setAdapter(adapter);
    }

    /**
     * Retrieve the current user preferred distance unit.
     *
     * @return The preferred unit type.
     */
    protected abstract Unit getDistanceUnit();
}
