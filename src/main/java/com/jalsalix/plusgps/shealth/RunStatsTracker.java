/*
 * Feeds a health-app tracker tile with the user's total run distance and the date of the last run.
 * Each instance, whether built with a context or set up through onCreate, fetches shared data
 * providers and creates a tile manager. It also opens a health data store connection whose
 * listener records whether exercise write permission was granted. updateTile picks one of three
 * tile layouts from the login state and that permission flag, then posts it. Subscription and
 * removal callbacks report on or off events through the track manager.
 */
package com.jalsalix.plusgps.shealth;

import android.content.Context;
import android.content.Intent;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dao.NslDao;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.dataprovider.DataBaseRunProvider;
import com.jalsalix.plusgps.dataprovider.ProfileProvider;
import com.jalsalix.plusgps.dataprovider.SHealthProvider;
import com.jalsalix.plusgps.model.run.ProfileStats;
import com.jalsalix.plusgps.util.TrackManager;
import com.jalsalix.plusgps.util.Utils;
import com.jalsalix.temp.Log;
import com.samsung.android.sdk.healthdata.HealthConnectionErrorResult;
import com.samsung.android.sdk.healthdata.HealthDataStore;
import com.samsung.android.sdk.shealth.tracker.TrackerEventListener;
import com.samsung.android.sdk.shealth.tracker.TrackerTile;
import com.samsung.android.sdk.shealth.tracker.TrackerTileManager;

import java.util.Date;

public class RunStatsTracker implements TrackerEventListener
{

    private static final String LOG_TAG = RunStatsTracker.class.getSimpleName();
    /**
     * Fallback tile id, used whenever an SDK callback or a caller passes a null tile id.
     */
    private static final String TILE_ID = "nikeplusrunning_tile_id";

    private int mTemplate;
    private TrackerTileManager mTrackerTileManager;
    private NslDao mNslDao;
    private ProfileDao mProfileDao;
    private TrackManager mTrackManager;
    private DataBaseRunProvider mDataBaseRunProvider;
    private ProfileProvider mProfileProvider;
    /**
     * Written only by the store connection listener in init. It stays false until onConnected has
     * run, so a tile built before then shows one of the non-permission layouts.
     */
    boolean isPermissionAcquired;

    SHealthProvider mSHealthProvider;
    HealthDataStore mStore;

    /**
     * The no-argument constructor does no setup, and the fields stay null until onCreate calls
     * init.
     */
    public RunStatsTracker()
    {
        super();
        mTemplate = 0;
    }

    public RunStatsTracker(Context context)
    {
        super();
        Log.d(LOG_TAG, "RunStatsTracker init");
        init (context);
    }

    @Override
    public void onCreate(Context context, String trackerId)
    {
        Log.d(LOG_TAG, "onCreate(" + trackerId + ")");
        init(context);
    }

    private void init(final Context context)
    {
        this.mNslDao = NslDao.getInstance(context);
        this.mProfileDao = ProfileDao.getInstance(context);
        this.mProfileProvider = ProfileProvider.getInstance(context);
        this.mDataBaseRunProvider = DataBaseRunProvider.getInstance(context);

        mSHealthProvider = SHealthProvider.getInstance(context);

        // A repeated init, such as onCreate after the context constructor, closes the earlier
        // store connection before replacing it.
        if (mStore != null)
        {
            mStore.disconnectService();
        }

        // mStore is assigned from this return value before connectService runs. onConnected
        // depends on that order because it passes mStore to the permission check.
        mStore = mSHealthProvider.initSHealthDataService(context, new HealthDataStore.ConnectionListener()
        {

            @Override
            public void onDisconnected()
            {
            }

            @Override
            public void onConnectionFailed(HealthConnectionErrorResult result)
            {
            }

            @Override
            public void onConnected()
            {
                isPermissionAcquired = mSHealthProvider.isExerciseWritePermissionAcquired(mStore);

            }
        });

        mStore.connectService();

        mTrackManager = TrackManager.getInstance(context);
        // The tile manager is created once per instance. If its constructor throws
        // IllegalArgumentException it stays null, and updateTile and removeTile then skip posting
        // or removing.
        if (mTrackerTileManager == null)
        {
            try
            {
                mTrackerTileManager = new TrackerTileManager(context);
            }
            catch (IllegalArgumentException e)
            {
                Log.e(LOG_TAG, "Illegal argument exception on init", e);
            }
        }
    }

    @Override
    public void onSubscribed(Context context, String trackerId)
    {
        Log.d(LOG_TAG, "onSubscribed(" + trackerId + ")");
        track(true);
    }

    @Override
    public void onUnsubscribed(Context context, String trackerId)
    {
        Log.d(LOG_TAG, "onUnsubscribed(" + trackerId + ")");
        track(false);
    }

    @Override
    public void onPaused(Context context, String trackerId)
    {
        Log.d(LOG_TAG, "onPaused(" + trackerId + ")");
    }

    @Override
    public void onTileRequested(Context context, String trackerId, String tileId)
    {
        Log.d(LOG_TAG, "onTileRequested(" + trackerId + ", " + tileId + ")");
        // updateTile repeats this null fallback, so direct callers passing null are covered too.
        updateTile(context, trackerId, (tileId == null) ? TILE_ID : tileId);
    }

    @Override
    public void onTileRemoved(Context context, String trackerId, String tileId)
    {
        Log.d(LOG_TAG, "onTileRemoved(" + trackerId + ", " + tileId + ")");
        removeTile(trackerId, (tileId == null) ? TILE_ID : tileId);
        track(false);
    }

    public void updateTile(Context context, String trackerId, String tileId)
    {
        Log.d(LOG_TAG, "updateTile(" + trackerId + ", " + tileId + ")");
        tileId = ((tileId == null) ? TILE_ID : tileId);

        TrackerTile tile;
        Intent intent;
        Date lastSyncTime;
        // This runs before the try block, so a failure while reading the profile is not caught by
        // the IllegalArgumentException handler below.
        String formattedTotalDistance = getFormattedTotalDistance(mProfileProvider.getProfile().getProfileStats());

        try
        {
            boolean isLoggedIn = mNslDao == null ? false : mNslDao.isLoggedIn();

            intent = new Intent(context, SHealthDeepLinkActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // With no stored run, the tile date falls back to the current time.
            lastSyncTime = mDataBaseRunProvider.getLastRun() == null ? new Date() : mDataBaseRunProvider.getLastRun().getDate();

            // Logged in with permission gives the data layout: template 1, showing distance and
            // unit. The other two cases use template 0 with a value of "0", the epoch date and a
            // button. The button reads either get started or the login header, and both open the
            // same deep-link intent.
            if (isLoggedIn && isPermissionAcquired)
            {
                Log.d(LOG_TAG, "yes logged in and permission acquired");

                tile = createTrackerTile(context, trackerId, tileId, intent, 1);
                tile.setIcon(R.drawable.ic_red_swoosh_small).setContentValue(formattedTotalDistance).setContentUnit(mProfileDao.getDistanceUnit().name()).setDate(lastSyncTime);

            }
            else if (isLoggedIn && !isPermissionAcquired)
            {
                Log.d(LOG_TAG, "yes logged in and not permission acquired");

                tile = createTrackerTile(context, trackerId, tileId, intent, 0);
                tile.setIcon(R.drawable.ic_red_swoosh_large).setContentValue("0").setContentUnit("").setDate(new Date(0));
                tile.setButtonIntent(context.getResources().getString(R.string.get_started), 0, intent);

            }
            else
            {
                Log.d(LOG_TAG, "no logged in");

                tile = createTrackerTile(context, trackerId, tileId, intent, 0);
                tile.setIcon(R.drawable.ic_red_swoosh_large).setContentValue("0").setContentUnit("").setDate(new Date(0));
                tile.setButtonIntent(context.getResources().getString(R.string.login_header), 0, intent);

            }

            if (mTrackerTileManager != null)
            {
                mTrackerTileManager.post(tile);
            }

        }
        catch (IllegalArgumentException e)
        {
            Log.e(LOG_TAG, "Exception when updating tile", e);
        }
    }

    private TrackerTile createTrackerTile(Context context, String trackerId, String tileId, Intent intent, int template)
    {
        TrackerTile tile;
        tile = new TrackerTile(context, trackerId, tileId, template);
        // Every layout shares this title, content color and tap intent, so only the icon, content
        // and button differ between branches.
        tile.setTitle(R.string.nikerunning).setContentColor(context.getResources().getColor(R.color.nike_red)).setContentIntent(0, intent);

        return tile;
    }

    /**
     * Rounds the total distance in the profile's unit to two decimals, then cuts the string to at
     * most five characters. For example, "3.14" stays as it is, while "12345.67" becomes "12345".
     */
    private String getFormattedTotalDistance(ProfileStats stats)
    {
        String stringOfFormattedTotalDistance = Utils.roundTwoDecimals(stats.getDistanceValue(mProfileDao.getDistanceUnit()));
        stringOfFormattedTotalDistance = stringOfFormattedTotalDistance.substring(0, Math.min(stringOfFormattedTotalDistance.length(), 5));
        return stringOfFormattedTotalDistance;
    }

    public void removeTile(String trackerId, String tileId)
    {
        Log.d(LOG_TAG, "removeTile(" + trackerId + ", " + tileId + ")");
        tileId = ((tileId == null) ? TILE_ID : tileId);

        try
        {
            if (mTrackerTileManager != null)
            {
                mTrackerTileManager.remove(trackerId, tileId);
            }
        }
        catch (IllegalArgumentException e)
        {
            Log.e(LOG_TAG, "Exception when removeTile", e);
        }
    }

    /**
     * Reports an on event for subscription, and an off event for unsubscription or tile removal.
     */
    private void track(boolean added)
    {
        String action = (added ? "on" : "off");
        mTrackManager.trackLink("shealthtile", "r.samsungHealthTile", action);
    }
}
