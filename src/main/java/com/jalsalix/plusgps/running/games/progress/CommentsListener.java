/*
 * Receives the game's comment list and feeds it to the chat fragment and the chat bar. It ends a
 * user-requested refresh once the server answers or the request fails.
 */
package com.jalsalix.plusgps.running.games.progress;

import android.widget.Toast;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.running.database.HitType;
import com.jalsalix.plusgps.running.database.ResultListener;
import com.jalsalix.plusgps.running.games.model.GameComment;
import com.jalsalix.plusgps.util.Connectivity;

import java.util.List;

class CommentsListener implements ResultListener<List<GameComment>>
{
    final RankListActivity activity;

    CommentsListener(RankListActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onResponse(List<GameComment> commentList, HitType hitType)
    {
        if (activity.chatFragment != null)
        {
            activity.chatFragment.setItems(commentList);
        }

        int unread = activity.gamesProvider.getUnreadComments(activity.game);

        // The bar shows the list's last element with the provider's unread count; a null or empty
        // list shows the empty state instead.
        if (commentList != null && commentList.size() > 0)
        {
            GameComment lastComment = commentList.get(commentList.size()-1);

            activity.chatBar.setLastComment(lastComment, unread);
        }
        else
        {
            activity.chatBar.setNoComments();
        }

        if (Connectivity.isConnected(activity))
        {
            // Only a server hit ends a requested refresh, so a result of another hit type keeps
            // the spinner running until the server answers; while offline the flag is left set.
            if (hitType == HitType.SERVER && activity.refreshRequested)
            {
                activity.stopLoadingProgress();

                activity.refreshRequested = false;
            }
        }
    }

    @Override
    public void onFailure(Exception exception)
    {
        activity.stopLoadingProgress();
        // When offline, this also stops the periodic chat refresh and drops the pending refresh
        // request.
        if (!Connectivity.isConnected(activity))
        {
            activity.stopRefreshTimerTask();
            activity.refreshRequested = false;
        }

        Toast.makeText(activity, R.string.error_network_problems,
                Toast.LENGTH_LONG).show();
    }
}
