/*
 * List entry marking a year header: only isYearHeader returns true, and it carries the year it
 * labels.
 */
package com.jalsalix.plusgps.activity;

import com.jalsalix.plusgps.gui.ListItem;

public class YearListItem implements ListItem {
	private int year;
	
	@Override
	public boolean isItem() {
		return false;
	}

	@Override
	public boolean isHeader() {
		return false;
	}

	@Override
	public boolean isYearHeader() {
		return true;
	}
	
	public void setYear(int year) {
		this.year = year;
	}
	
	public int getYear() {
		return year;
	}
}
