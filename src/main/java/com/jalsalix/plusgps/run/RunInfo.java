/*
 * Holds the pace, distance and duration handed to the run info views.
 */
package com.jalsalix.plusgps.run;

public class RunInfo
{
    public double pace;
    public float distance;
    public float duration;
}
