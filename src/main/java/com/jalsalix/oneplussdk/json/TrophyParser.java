/*
 * Converts trophy JSON into Trophy objects, either one object or an array of them, reading each
 * field with org.json's opt accessors.
 */
package com.jalsalix.oneplussdk.json;

import com.jalsalix.oneplussdk.user.Trophy;
import com.jalsalix.oneplussdk.util.CalendarUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrophyParser {
	
	protected final static String JSON_FUEL_VALUE = "fuelValue";
	protected final static String JSON_GOAL_VALUE = "goalValue";
	protected final static String JSON_TROPHY_DATE = "trophyDate";
	protected final static String JSON_TROPHY_COUNT = "trophyCount";
	protected final static String JSON_TROPHY_VALUE = "trophyValue";
	protected final static String JSON_TROPHY_TYPE = "trophyType";

	/**
	 * A null array gives an empty mutable list; an element that is not an object makes
	 * getJSONObject throw.
	 */
	public static List<Trophy> toTrophies(final JSONArray array) throws JSONException {
		List<Trophy> rv = new ArrayList<Trophy>();
		if(array != null){
			
			for(int i =0; i < array.length(); i++){
				rv.add(toTrophy(array.getJSONObject(i)));
			
			}
			
		}
		return rv;
		
	}

	/**
	 * obj must be non-null. Missing numeric fields become 0 and a missing type becomes an empty
	 * string, so a trophy without trophyDate gets whatever convertMillisToCalendar returns for 0.
	 */
	public static Trophy toTrophy(final JSONObject obj) {
		return new Trophy.Builder()
				.type(obj.optString(JSON_TROPHY_TYPE))
				.value(obj.optInt(JSON_TROPHY_VALUE))
				.count(obj.optInt(JSON_TROPHY_COUNT))
				.date(CalendarUtils.convertMillisToCalendar(obj.optLong(JSON_TROPHY_DATE)))
				.fuelValue(obj.optInt(JSON_FUEL_VALUE))
				.goalValue(obj.optInt(JSON_GOAL_VALUE))
			.build();
	}

}
