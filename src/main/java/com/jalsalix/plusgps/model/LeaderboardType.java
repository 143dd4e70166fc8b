/*
 * Metric a leaderboard ranks by: total distance or number of runs.
 */
package com.jalsalix.plusgps.model;

public enum LeaderboardType
{
  TOTAL_DISTANCE, 
  TOTAL_RUNS;
}
