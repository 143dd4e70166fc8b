/*
 * Receives the result of quitting the game; both outcomes hide the loading dialog that forfeit()
 * opened.
 */
package com.jalsalix.plusgps.running.games.progress;

import android.widget.Toast;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.running.database.HitType;
import com.jalsalix.plusgps.running.database.ResultListener;
import com.jalsalix.plusgps.running.games.model.GameUser;

class ForfeitListener implements ResultListener<GameUser>
{
    final RankListActivity activity;

    ForfeitListener(RankListActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onFailure(Exception exception)
    {
        // A failure keeps the screen open and shows a short network error toast.
        Toast.makeText(activity, R.string.error_network_problems,
                Toast.LENGTH_SHORT).show();
        activity.hideLoadingDialog();
    }

    @Override
    public void onResponse(GameUser data, HitType hitType)
    {
        activity.hideLoadingDialog();
        // A successful quit closes this screen.
        activity.finish();
    }
}
