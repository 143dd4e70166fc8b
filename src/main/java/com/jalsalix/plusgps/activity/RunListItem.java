/*
 * A single run row in the run list, holding the run and its selection flag. It reports itself as
 * an item rather than a header.
 */
package com.jalsalix.plusgps.activity;

import com.jalsalix.plusgps.gui.ListItem;
import com.jalsalix.plusgps.model.run.Run;

public class RunListItem implements ListItem {

    public Run run;
    public boolean selected;

    @Override
    public boolean isItem() {
        return true;
    }

    @Override
    public boolean isHeader() {
        return false;
    }

    @Override
    public boolean isYearHeader() {
        return false;
    }

    public boolean isSelected() {
        return this.selected;
    }

}
