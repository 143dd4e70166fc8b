package com.jalsalix.plusgps.running.profile;

import com.jalsalix.plusgps.running.profile.model.LatestActivityDataItem;
import com.jalsalix.plusgps.running.profile.model.ProfileScreenData;
import com.jalsalix.plusgps.running.profile.model.TrophyDataItem;

import java.util.List;

/**
 * Listener that provides callbacks for individual block of data as they are fetched by the server.
 * Useful for displaying information as it comes in.
 *
 */
public interface FetchListener
{
    /**
     * Receives the profile block. Latest activities and trophies arrive through their own
     * callbacks.
     */
    public void handleProfileDataFetched(ProfileScreenData inData);

    /**
     * Here, you should update the portions of the screen data for latest activities.
     */
    public void handleLatestActivitiesFetched(List<LatestActivityDataItem> inData);

    /**
     * Here, you should update the portion of screen data for trophies.
     */
    public void handleTrophiesFetched(List<TrophyDataItem> inData);

    /**
     * Receives the exception that ended a fetch.
     */
    public void onError(Exception e);
}
