/*
 * Handles the positive button of the forfeit confirmation dialog: it starts the forfeit request on
 * the activity, then closes the dialog.
 */
package com.jalsalix.plusgps.running.games.progress;

import android.content.DialogInterface;

class ConfirmForfeitListener implements DialogInterface.OnClickListener
{
    final RankListActivity activity;

    ConfirmForfeitListener(RankListActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        activity.forfeit();
        dialog.dismiss();
    }
}
