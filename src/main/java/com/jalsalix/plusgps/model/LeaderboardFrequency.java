/*
 * Period over which a leaderboard is aggregated: monthly or weekly.
 */
package com.jalsalix.plusgps.model;

public enum LeaderboardFrequency 
{
  MONTH, WEEKLY;
}
