/*
 * Wraps one user Event as the profile's latest-activity entry and derives display values from it.
 * The constructor keeps the event and builds a title from it. getAmount picks fuel or distance by
 * the event's type string, reading both from the event's payload map, where missing or malformed
 * values become zero. A null event is allowed: it gives a null title, date and amount, false type
 * checks, and isEmpty true.
 */
package com.jalsalix.plusgps.running.profile.model;

import android.content.Context;

import com.jalsalix.oneplussdk.user.Event;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.util.ValueUtil;
import com.jalsalix.temp.Log;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LatestActivityDataItem implements DataItem {

	private static final String TAG = LatestActivityDataItem.class.getSimpleName();
	private static final String FLD_EVENT_DISTANCE = "distance";
	private static final String FLD_EVENT_FUEL = "fuel";
	private static final String FLD_ACTIVITY = "activity";
	public static final String FUELBAND_TYPE = "PR.FUEL.FUELMILESTONE";
	public static final String NIKEGPS_TYPE = "APPLICATION.SYNC.RUN";
	public static final String FUELBAND_APPID = "FUELBAND";
	public static final String NIKEGPS_APPID = "NIKEPLUSGPS";
	private static final String MANUAL_TYPE = "manual";

	private Event event;
	private String title;

	public LatestActivityDataItem(Event event) {
			
		this.event = event;
			
		if (event != null) {
			this.title = ValueUtil.buildLastActivityTitle(event);
		}
	}

	/**
	 * Returns the amount text: the fuel count for the fuel type, or the distance converted to u
	 * and formatted through ValueUtil for the run-sync or manual types. Any other type, or no
	 * event, leaves null. The manual check ignores case while the other two need an exact match,
	 * so a type of "Manual" still counts as a distance activity.
	 */
	public String getAmount(Context ctx, Unit u) {

		String amountStr = null;

		if (event != null) {
			if (FUELBAND_TYPE.equals(event.getType())) {
				amountStr = Integer.toString(this.getFuel());
			}
			else if (NIKEGPS_TYPE.equals(event.getType()) || MANUAL_TYPE.equalsIgnoreCase(event.getType())) {
				UnitValue val = this.getDistance();
				// getDistance always yields kilometres, so the value is converted into the
				// caller's unit before formatting.
				UnitValue val2 = new UnitValue(u, val.convertTo(u));
					
				ValueUtil vu = new ValueUtil(ctx);
				amountStr = vu.format(val2, true);
			}
		}

		return amountStr;
	}

	/**
	 * Parses the payload's fuel entry as an int, e.g. "1250" gives 1250; a missing key or text
	 * such as "12.5" leaves 0.
	 */
	private int getFuel() {

		int fuelval = 0;
		if (event != null && event.getPayload().containsKey(LatestActivityDataItem.FLD_EVENT_FUEL)) {
			try {
				fuelval = Integer.parseInt(event.getPayload().get(FLD_EVENT_FUEL));
			}
			catch (NumberFormatException e) {
			}

		}
		return fuelval;
	}

	/**
	 * Tries a plain distance entry first, then a JSON activity entry with a distance field, e.g.
	 * {"distance":5.2} gives 5.2; every failing path keeps 0.0.
	 */
	private UnitValue getDistance() {

		double distval = 0.0;
		if (event != null) {
			if (event.getPayload().containsKey(LatestActivityDataItem.FLD_EVENT_DISTANCE)) {
				try {
					distval = Double.parseDouble(event.getPayload().get(FLD_EVENT_DISTANCE));
				}
				catch (NumberFormatException e) {
				}
			}
			else if (event.getPayload().containsKey(LatestActivityDataItem.FLD_ACTIVITY)) {
				try {
					JSONObject activity = new JSONObject(event.getPayload().get(FLD_ACTIVITY));
					Log.d(TAG, "mgmt5: activity string ====> " + activity);
					distval = activity.getDouble("distance");

				}
				catch (JSONException e) {
				}
			}
			else {
				Log.w(TAG, "'distance' field not defined in payload for event");
			}
		}
		// The number is taken as kilometres whichever payload entry supplied it.
		UnitValue dist = new UnitValue(Unit.km, (float) distval);

		return dist;
	}

	public CharSequence getTitle() {
		return this.title;
	}

	/**
	 * Returns the Date of the event's entity Calendar, or null when there is no event or no entity
	 * date.
	 */
	public Date getEventDate() {

		Date date = null;

		if (event != null && event.getEntityDate() != null) {
			date = event.getEntityDate().getTime();
		}
		return date;
	}

	public boolean isFuel() {

		boolean isFuel = false;
		if (event != null) {
			isFuel = FUELBAND_TYPE.equals(event.getType());
		}
		return isFuel;
	}

	public boolean isNikeGps() {

		boolean isNGPS = false;
		if (event != null) {
			// Matches the same types that getAmount formats as a distance.
			isNGPS = NIKEGPS_TYPE.equals(event.getType()) || MANUAL_TYPE.equalsIgnoreCase(event.getType());
		}
		return isNGPS;
	}

	public boolean isEmpty() {
		return event == null;
	}
	
}
