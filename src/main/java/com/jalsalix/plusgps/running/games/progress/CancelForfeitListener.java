/*
 * Handles the negative button of the forfeit confirmation dialog by closing the dialog and nothing
 * more, so the game is left as it was.
 */
package com.jalsalix.plusgps.running.games.progress;

import android.content.DialogInterface;

class CancelForfeitListener implements DialogInterface.OnClickListener
{
    final RankListActivity activity;

    CancelForfeitListener(RankListActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
