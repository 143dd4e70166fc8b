/*
 * A number picker for distances that steps by one unit at a time but stops on standard race
 * distances along the way, in km or miles depending on the profile's distance unit. The unit is
 * read from ProfileDao once in the constructor; increment and decrement then pick a target from
 * mCurrent and pass it to changeCurrent. A value within ERROR of a race distance counts as sitting
 * on it, so the next step leaves it for the neighbouring whole number.
 */
package com.jalsalix.plusgps.gui;

import android.content.Context;
import android.util.AttributeSet;

import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.model.Unit;

public class DistancePicker extends NumberPicker {
	private ProfileDao profileDao;
	private Unit unit;

	public DistancePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		profileDao = ProfileDao.getInstance(context);
		// Read once here, so a picker already built keeps this unit even if the profile changes
		// later.
		unit = profileDao.getDistanceUnit();
		setIsDouble(true);
	}

	/**
	 * Race stops in km, then the same races in miles for the mi unit.
	 */
	private static final float FIVE_KM = 5;
	private static final float TEN_KM = 10;
	private static final float HALF_MARATHON_KM = 21.1f;
	private static final float MARATHON_KM = 42.2f;
	private static final float FIVE_KM_MILES = 3.1f;
	private static final float TEN_KM_MILES = 6.2f;
	private static final float HALF_MARATHON_MILES = 13.1f;
	private static final float MARATHON_MILES = 26.22f;

	private static final float ERROR = .0001f;

	@Override
	protected void increment() {
		float target;
		float current = mCurrent;
		// Steps by whole units but stops exactly on race distances when passing them: 20.5 goes to
		// 21.1, then 21.1 goes to 22. Five and ten km are stops too, so 4.5 goes to 5.
		if(unit == Unit.km) {
			// Five and ten km use <= so a whole-number step can land on them exactly: 4 goes to 5,
			// and at 5 no branch matches, so 5 goes to 6.
			if(FIVE_KM > current && FIVE_KM <= (current + 1)) {
				target = FIVE_KM;
			} else if(TEN_KM > current && TEN_KM <= (current + 1)) {
				target = TEN_KM;
			} else if(HALF_MARATHON_KM > current && HALF_MARATHON_KM < (current + 1)) {
				target = HALF_MARATHON_KM;
			} else if(areEqual(current, HALF_MARATHON_KM)) {
				target = 22;
			} else if(MARATHON_KM > current && MARATHON_KM < (current + 1)) {
				target = MARATHON_KM;
			} else if(areEqual(current, MARATHON_KM)) {
				target = 43;
			} else {	
				target = current + 1;
			}						
		} else if(unit == Unit.mi) {
			if(FIVE_KM_MILES > current && FIVE_KM_MILES < (current + 1)) {
				target = FIVE_KM_MILES;
			} else if(areEqual(current, FIVE_KM_MILES)) {
				target = 4;
			} else if(TEN_KM_MILES > current && TEN_KM_MILES < (current + 1)) {
				target = TEN_KM_MILES;
			} else if(areEqual(current, TEN_KM_MILES)) {
				target = 7;
			} else if(HALF_MARATHON_MILES > current && HALF_MARATHON_MILES < (current + 1)) {
				target = HALF_MARATHON_MILES;
			} else if(areEqual(current, HALF_MARATHON_MILES)) {
				target = 14;
			} else if(MARATHON_MILES > current && MARATHON_MILES < (current + 1)) {
				target = MARATHON_MILES;
			} else if(areEqual(current, MARATHON_MILES)) {				
				target = 27;				
			} else {	
				target = current + 1;
			}			
		} else {
			// Any other unit leaves the value unchanged.
			target = current;
		}
		changeCurrent(target);
	}

	@Override
	protected void decrement() {
		float current = mCurrent;
		float target;
		if(unit == Unit.km) {
			// Mirror of increment: 22 goes down to 21.1, 21.1 to 21, and 6 to 5; in miles 4 goes
			// to 3.1 and 3.1 to 3.
			if(FIVE_KM < current && FIVE_KM >= (current - 1)) {
				target = FIVE_KM;
			} else if(TEN_KM < current && TEN_KM >= (current - 1)) {
				target = TEN_KM;
			} else if(HALF_MARATHON_KM < current && HALF_MARATHON_KM > (current - 1)) {
				target = HALF_MARATHON_KM;
			} else if(areEqual(current, HALF_MARATHON_KM)) {
				target = 21;
			} else if(MARATHON_KM < current && MARATHON_KM > (current - 1)) {
				target = MARATHON_KM;
			} else if(areEqual(current, MARATHON_KM)) {
				target = 42;
			} else {	
				target = current - 1;
			}						
		} else if(unit == Unit.mi) {
			if(FIVE_KM_MILES < current && FIVE_KM_MILES > (current - 1)) {
				target = FIVE_KM_MILES;
			} else if(areEqual(current, FIVE_KM_MILES)) {
				target = 3;
			} else if(TEN_KM_MILES < current && TEN_KM_MILES > (current - 1)) {
				target = TEN_KM_MILES;
			} else if(areEqual(current, TEN_KM_MILES)) {
				target = 6;
			} else if(HALF_MARATHON_MILES < current && HALF_MARATHON_MILES > (current - 1)) {
				target = HALF_MARATHON_MILES;
			} else if(areEqual(current, HALF_MARATHON_MILES)) {
				target = 13;
			} else if(MARATHON_MILES < current && MARATHON_MILES > (current - 1)) {
				target = MARATHON_MILES;
			} else if(areEqual(current, MARATHON_MILES)) {				
				target = 26;				
			} else {	
				target = current - 1;
			}			
		} else {
			target = current;
		}
		changeCurrent(target);
	}	

	@Override
	protected void changeCurrent(float current) {
		super.changeCurrent(current);
	}

	/**
	 * Tolerance compare, since stepped float values may not match a constant bit for bit: 21.10005
	 * counts as 21.1, but 21.1002 does not.
	 */
	private static boolean areEqual(float one, float two) {
		return ((one + ERROR) > two) && ((one - ERROR) < two);
	}
}
