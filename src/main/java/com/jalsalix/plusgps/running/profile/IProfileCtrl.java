package com.jalsalix.plusgps.running.profile;

import android.os.Handler;

import com.jalsalix.oneplussdk.user.User;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.running.profile.model.PersonalBestsDataItem;

import java.util.ArrayList;

/**
 * Component controller used by the activities and fragments in the feature.
 *
 */
public interface IProfileCtrl
{
    /**
     * Initialize this controller with the given user and distance unit preference.
     *
     * @param user
     * @param runningPreferences
     */
    void initialize(User user, Unit runningPreferences);

    /**
     * Get the preferred distance unit type.
     *
     * @return
     */
    Unit getDistancePreference();

    /**
     * Retrieve the "profile screen" data asynchronously for this user. The data is delivered
     * to the given listener as a {@code ProfileScreenData} object.
     *
     *
     * @param fetchListener
     * @param handler
     */
    void fetchProfileScreenData(FetchListener fetchListener, Handler handler);

    /**
     * Fetch the profile screen data as viewed by a friend.
     *
     * @param usersUpmId
     *            The UPMId of the user in question.
     * @param fetchListener
     *            Listener for various data-related items.
     * @param handler
     */
    void fetchProfileScreenData(String usersUpmId, FetchListener fetchListener, Handler handler);

    /**
     * Fetch the set of Latest Activity items.
     *
     * @param fetchListener
     *            Listener for fetch operations
     * @param handler
     *            The Handler on which to execute the request
     */
    void fetchLatestActivities(FetchListener fetchListener, Handler handler);

    /**
     * Fetch the set of Trophy items for the trophy-room.
     *
     * @param fetchListener
     *            Listener for fetch operations
     * @param handler
     *            The Handler on which to execute the request
     */
    void fetchTrophies(FetchListener fetchListener, Handler handler);

    /**
     * Update the current set of personal bests.
     *
     * @param inPersonalBests
     */
    void setBests(ArrayList<PersonalBestsDataItem> inPersonalBests);
}
