/*
 * Reloads the game's comments; the refresh timer posts it to the UI thread.
 */
package com.jalsalix.plusgps.running.games.progress;

class RefreshRunnable implements Runnable
{
    final RankListActivity activity;

    RefreshRunnable(RankListActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.refreshComments();
    }
}
