/*
 * Pairs an activity type with a count; the constructor's count is returned unchanged by getAmount.
 */
package com.jalsalix.plusgps.running.profile.model;

public class NikeActivityDataItem implements DataItem {

	private NikeActivityType type;
	private int amount ;
	
	public NikeActivityDataItem(NikeActivityType type, int count) {
		
		this.type = type;
		this.amount = count;
		
	}

	public NikeActivityType getType() {
		return this.type;
	}
	
	public int getAmount() {
		return amount;
	}
}
