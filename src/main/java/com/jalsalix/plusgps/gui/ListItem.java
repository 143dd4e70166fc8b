package com.jalsalix.plusgps.gui;

import java.io.Serializable;

/**
* Basic interface that defines an item for a multilevel adapter.
* An item has different kind of levels, level 0 is just a header, level 1 represents a 
* row header and level 2 represents a row item (the actual list rows).
*/
public interface ListItem extends Serializable {
	/**
	 * Callers tell the item levels described above apart through these three checks.
	 */
	public boolean isHeader();
	
	public boolean isYearHeader();
	
	public boolean isItem();		
}
