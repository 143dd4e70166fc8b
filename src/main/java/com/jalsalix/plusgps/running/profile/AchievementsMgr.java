package com.jalsalix.plusgps.running.profile;

/**
 * This interface gives access to the list of Achievements that are currently used in the
 * application.
 *
 */
public interface AchievementsMgr
{

    /**
     Look for the given achievement type id to be in the white list.
     */
    public boolean isAchievementInWhiteList(String inTypeId);
}
