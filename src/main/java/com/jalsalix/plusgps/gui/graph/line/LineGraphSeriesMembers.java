/*
 * Holds at most two series, one slot for the target distance and one for the actual distance,
 * indexed by the two type constants; both slots start null.
 */
package com.jalsalix.plusgps.gui.graph.line;

public class LineGraphSeriesMembers
{
    public static final int TARGET_DISTANCE_TYPE = 0;
    public static final int ACTUAL_DISTANCE_TYPE = 1;

    private LineGraphSeries[] members = new LineGraphSeries[2];

    public LineGraphSeriesMembers()
    {
    }

    public LineGraphSeries[] getMembers()
    {
        return members;
    }

    public LineGraphSeries getMember(int position)
    {
        // Positions outside 0 and 1 throw ArrayIndexOutOfBoundsException.
        return members[position];
    }

    public void setMember(int position, LineGraphSeries member)
    {
        // Any other position is ignored silently, leaving the array unchanged.
        if (position == ACTUAL_DISTANCE_TYPE || position == TARGET_DISTANCE_TYPE)
        {
            this.members[position] = member;
        }
    }
}
