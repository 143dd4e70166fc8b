/*
 * Receives the head-to-head opponent list for the game, stores it on the activity, and resolves
 * any player tap that was queued while the list was loading.
 */
package com.jalsalix.plusgps.running.games.progress;

import android.widget.Toast;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.running.database.HitType;
import com.jalsalix.plusgps.running.database.ResultListener;
import com.jalsalix.plusgps.running.games.model.GameUser;
import com.jalsalix.temp.Log;

import java.util.List;

class HeadToHeadListener implements ResultListener<List<GameUser>>
{
    final RankListActivity activity;

    HeadToHeadListener(RankListActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onResponse(List<GameUser> data, HitType hitType)
    {
        // Only a server hit for a live activity is used; other hit types leave loadingOpponents
        // true, so later taps keep being queued.
        if (hitType == HitType.SERVER && !activity.isFinishing())
        {
            activity.headToHeadOpponents = data;

            activity.hideLoadingDialog();

            // A tap queued by onItemClick is replayed now; startHeadToHead also clears
            // selectedPosition.
            if (activity.selectedPosition >= 0)
            {
                activity.startHeadToHead(activity.adapter.getPlayer(activity.selectedPosition));
            }

            activity.loadingOpponents = false;
        }
    }

    @Override
    public void onFailure(Exception e)
    {
        Log.w("HeadToHeadListener", "Loading head to head opponents failed", e);

        activity.hideLoadingDialog();

        // Drops a tap queued while opponents were loading, telling the user who made it.
        if (activity.selectedPosition >= 0)
        {
            Toast.makeText(activity, R.string.error_network_problems,
                    Toast.LENGTH_LONG).show();
        }
        activity.selectedPosition = -1;

        // With loadingOpponents false and no opponent list, later taps are ignored by onItemClick.
        activity.loadingOpponents = false;
    }
}
