/*
 * Receives the result of posting one chat comment: on success it marks the returned comment SENT,
 * and on either outcome it makes the rank list adapter redraw.
 */
package com.jalsalix.plusgps.running.games.progress;

import com.jalsalix.plusgps.running.database.HitType;
import com.jalsalix.plusgps.running.database.ResultListener;
import com.jalsalix.plusgps.running.games.model.GameComment;

class AddCommentListener implements ResultListener<GameComment>
{
    final RankListActivity activity;

    AddCommentListener(RankListActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onFailure(Exception exception)
    {
        // No status change on failure, so the comment keeps whatever status it already had.
        activity.adapter.notifyDataSetChanged();
    }

    @Override
    public void onResponse(GameComment data, HitType hitType)
    {
        data.setStatus(GameComment.ChatStatus.SENT);

        activity.adapter.notifyDataSetChanged();
    }
}
