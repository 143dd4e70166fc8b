/*
 * IntentService that refreshes the tracker tile when an intent carries both a tracker id and a
 * tile id extra. It drops the intent silently if the intent or either extra is missing.
 */
package com.jalsalix.plusgps.shealth;

import android.app.IntentService;
import android.content.Intent;

import com.jalsalix.temp.Log;

public final class RunStatsTrackerService extends IntentService
{

    private static final String LOG_TAG = RunStatsTrackerService.class.getSimpleName();

    public RunStatsTrackerService()
    {
        super(LOG_TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent == null)
            return;

        String trackerId = intent.getStringExtra("com.samsung.android.sdk.shealth.intent.extra.TRACKER_ID");
        if (trackerId == null)
            return;
        Log.d(LOG_TAG, "tracker id : " + trackerId);

        String tileId = intent.getStringExtra("com.samsung.android.sdk.shealth.intent.extra.TILE_ID");
        if (tileId == null)
            return;
        Log.d(LOG_TAG, "tile id : " + tileId);

        // A fresh tracker is built for each intent, so each refresh opens its own store connection
        // and reads a permission flag that starts out false.
        new RunStatsTracker(this).updateTile(this, trackerId, tileId);
    }
    @Override
    public void onDestroy ()
    {
        super.onDestroy();
    }
}
