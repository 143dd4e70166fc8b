/*
 * Cancelling the loading dialog drops the queued player tap, so a later head-to-head response no
 * longer opens the comparison screen.
 */
package com.jalsalix.plusgps.running.games.progress;

import android.content.DialogInterface;

class LoadingCancelListener implements DialogInterface.OnCancelListener
{
    final RankListActivity activity;

    LoadingCancelListener(RankListActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        activity.selectedPosition = -1;
    }
}
