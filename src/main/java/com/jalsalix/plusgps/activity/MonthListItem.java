/*
 * A month header row in the run list, carrying that month's totals, run count and runs. It reports
 * itself as a header, not an item or a year header.
 */
package com.jalsalix.plusgps.activity;

import com.jalsalix.plusgps.gui.ListItem;
import com.jalsalix.plusgps.model.run.Run;

import java.util.ArrayList;

public class MonthListItem implements ListItem {

    public double totalDistance;
    public int totalFuel;
    public int nrRuns = 0;
    public double totalDuration;
    public int month;
    public ArrayList<Run> arrayList;

    public MonthListItem() {
        super();
    }

    @Override
    public boolean isItem() {
        return false;
    }

    @Override
    public boolean isHeader() {
        return true;
    }

    @Override
    public boolean isYearHeader() {
        return false;
    }

}
