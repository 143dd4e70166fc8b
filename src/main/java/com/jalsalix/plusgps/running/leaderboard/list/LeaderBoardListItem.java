package com.jalsalix.plusgps.running.leaderboard.list;

import com.jalsalix.plusgps.model.leaderboard.UserLeaderboard;

/**
 * The LeaderBoardListItem represent an item in the leaderboard list. The item can be a user, a separator or a rotate view.
 * But only a user has access to a UserLeaderboard object.
 *
 */
public class LeaderBoardListItem
{
    // item types enum.
    public static final int TYPE_RANK_USER = 0;
    /**
     * The values run from 0 to 3 and are used directly as adapter view types. They must stay below
     * LeaderBoardRankListAdapter.getViewTypeCount(), which is 4.
     */
    public static final int TYPE_SEPARATOR = 1;
    public static final int TYPE_RANK_USER_NO_DATA = 2;
    public static final int TYPE_ROTATE = 3;

    /**
     * Set only for user rows. Separator and rotate items leave it null.
     */
    private UserLeaderboard user;

    // Whether the user is new in this leaderboard.
    private boolean isUserNew = false;

    // Old data shown in the landscape layout.
    private int oldNrRuns;
    private double oldDistance;
    /**
     * This is boxed, so getOldRank returns null until setOldRank has been called.
     */
    private Integer oldRank;

    // The item type.
    private int type;

    public void setLeaderBoardUser(UserLeaderboard user)
    {
        this.user = user;
    }

    public UserLeaderboard getLeaderBoardUser()
    {
        return user;
    }

    public void setIsUserNew(boolean isUserNew)
    {
        this.isUserNew = isUserNew;
    }

    public boolean getIsUserNew()
    {
        return isUserNew;
    }

    public void setOldNrRuns(int oldRuns)
    {
        this.oldNrRuns = oldRuns;
    }

    public int getOldNrRuns()
    {
        return oldNrRuns;
    }

    public void setOldDistance(double oldDistance)
    {
        this.oldDistance = oldDistance;
    }

    public double getOldDistance()
    {
        return oldDistance;
    }

    public void setOldRank(int oldRank)
    {
        this.oldRank = oldRank;
    }

    public Integer getOldRank()
    {
        return oldRank;
    }

    /**
     * Items never given a type keep the default 0, which is TYPE_RANK_USER.
     */
    public void setItemType(int type)
    {
        this.type = type;
    }

    public int getItemType()
    {
        return type;
    }
}
