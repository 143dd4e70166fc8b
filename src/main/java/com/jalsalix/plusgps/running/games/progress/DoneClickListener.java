/*
 * Handles the done button of the chat action bar: it hides the soft keyboard, then toggles the
 * chat drawer, whose close listener restores the normal bar.
 */
package com.jalsalix.plusgps.running.games.progress;

import android.view.View;

import com.jalsalix.plusgps.util.Utils;

class DoneClickListener implements View.OnClickListener
{
    final RankListActivity activity;

    DoneClickListener(RankListActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        Utils.hideSoftKeyboard(activity);

        activity.slidingDrawer.animateToggle();
    }
}
